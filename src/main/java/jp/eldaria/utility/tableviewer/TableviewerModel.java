/*
 * Struts model for a table viewer with three entry points: init starts a fresh screen, config
 * shows the settings screen, and search runs a paged, filtered and sorted query. Each entry point
 * loads the table names and comments and the chosen table's field names, comments and types into
 * request attributes under the ATTRIBUTE_KEY constants. Each then sets the form's status and
 * returns the forward named for its screen. Paging state lives in the form: search turns the first
 * position and direction into an offset, queries through TableviewerDao and writes the offset it
 * used back to the form.
 */
package jp.eldaria.utility.tableviewer;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.eldaria.utility.common.UtilityCommonModel;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TableviewerModel extends UtilityCommonModel {

  /**
   * Request attribute keys read by the pages; each value is whatever the DAO returned in the
   * matching slot.
   */
  public static final String ATTRIBUTE_KEY_LIST = "tableviewer.list";
  public static final String ATTRIBUTE_KEY_TABLE_NM = "tableviewer.tables.nm";
  public static final String ATTRIBUTE_KEY_TABLE_CM = "tableviewer.tables.cm";
  public static final String ATTRIBUTE_KEY_FIELD_NM = "tableviewer.fields.nm";
  public static final String ATTRIBUTE_KEY_FIELD_CM = "tableviewer.fields.cm";
  public static final String ATTRIBUTE_KEY_FIELD_TP = "tableviewer.fields.tp";

  /**
   * super.init() runs at construction, before any entry point uses the inherited dbCon.
   */
  public TableviewerModel() throws Exception {
    super.init();
  }

  public ActionForward init(ActionMapping mapping, TableviewerForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    // Clears every form property first, so filters and sort settings from the previous screen are
    // dropped.
    form.init();
    form.setFormStatus("init");
    form.setListFirstPosition(0);
    putTableNamesToRequest(request);
    String tableId = form.getTableId();
    // With no table chosen, the first name in the table list just stored in the request is used,
    // so that list must have at least one entry; the chosen name only drives the field lists and
    // is not written back to the form.
    if (tableId == null || tableId.length() == 0) {
      String[] tNm = (String[]) request
          .getAttribute(TableviewerModel.ATTRIBUTE_KEY_TABLE_NM);
      tableId = tNm[0];
    }
    putFieldNamesToRequest(request, tableId);
    return new ActionForward(mapping.findForward("init"));
  }

  public ActionForward config(ActionMapping mapping, TableviewerForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    String tableNm = form.getTableId();
    // A zero direction means a later search from this screen starts at the stored first position
    // without stepping.
    form.setListDirection(0);
    putTableNamesToRequest(request);
    putFieldNamesToRequest(request, tableNm);
    form.setFormStatus("conf");
    return new ActionForward(mapping.findForward("conf"));

  }

  public ActionForward search(ActionMapping mapping, TableviewerForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    TableviewerDao dao = new TableviewerDao(dbCon);
    String tableNm = form.getTableId();
    int startPos = form.getListFirstPosition();
    int rowsInPage = form.getListRowsInPage();
    int direction = form.getListDirection();
    // Moves one page per unit of direction: with a first position of 20 and a page size of 10,
    // direction -1 gives 10 and direction 1 gives 30; a step before the first row, such as 0 with
    // direction -1, is clamped to 0.
    startPos = startPos + rowsInPage * direction;
    if (startPos < 0)
      startPos = 0;

    List results = null;
    // The five numbered form slots are packed into parallel arrays, so index i of each array
    // describes the same condition or sort key.
    String[] conditionFld = new String[5];
    String[] operator = new String[5];
    String[] conditionVal = new String[5];
    String[] conditionType = new String[5];
    String[] sortField = new String[5];
    int[] sortDirection = new int[5];
    conditionFld[0] = form.getConditionFld1();
    conditionFld[1] = form.getConditionFld2();
    conditionFld[2] = form.getConditionFld3();
    conditionFld[3] = form.getConditionFld4();
    conditionFld[4] = form.getConditionFld5();
    operator[0] = form.getOperator1();
    operator[1] = form.getOperator2();
    operator[2] = form.getOperator3();
    operator[3] = form.getOperator4();
    operator[4] = form.getOperator5();
    conditionVal[0] = form.getConditionVal1();
    conditionVal[1] = form.getConditionVal2();
    conditionVal[2] = form.getConditionVal3();
    conditionVal[3] = form.getConditionVal4();
    conditionVal[4] = form.getConditionVal5();
    conditionType[0] = form.getConditionType1();
    conditionType[1] = form.getConditionType2();
    conditionType[2] = form.getConditionType3();
    conditionType[3] = form.getConditionType4();
    conditionType[4] = form.getConditionType5();
    sortField[0] = form.getSortField1();
    sortField[1] = form.getSortField2();
    sortField[2] = form.getSortField3();
    sortField[3] = form.getSortField4();
    sortField[4] = form.getSortField5();
    sortDirection[0] = form.getSortDirection1();
    sortDirection[1] = form.getSortDirection2();
    sortDirection[2] = form.getSortDirection3();
    sortDirection[3] = form.getSortDirection4();
    sortDirection[4] = form.getSortDirection5();
    try {
      results = dao.select(tableNm, conditionFld, operator, conditionVal,
          conditionType, sortField, sortDirection, startPos, rowsInPage);
      // The first element of the result is itself a list whose third entry holds the total
      // matching record count as a Long.
      Long recCount = (Long) ((List) results.get(0)).get(2);
      form.setListCount(recCount.longValue());
      // An offset at or past the count means an empty page. The step is then undone, and if that
      // is still past the end, the offset moves to the first row of the last page: a count of 25
      // with 10 rows per page gives (24 / 10) * 10 = 20, and a count of 0 gives 0.
      if (recCount.longValue() <= startPos) {
        startPos = startPos - rowsInPage * direction;
        // 条件の変更で件数が減った場合は最終ページの先頭へ戻す
        if (recCount.longValue() <= startPos && rowsInPage > 0)
          startPos = (int) ((recCount.longValue() - 1) / rowsInPage) * rowsInPage;
        // Queries again with the corrected offset, replacing the empty page.
        results = dao.select(tableNm, conditionFld, operator, conditionVal,
            conditionType, sortField, sortDirection, startPos, rowsInPage);
      }
    } catch (SQLException e) {
      // The exception is logged and rethrown, so the attributes and forward below are skipped.
      e.printStackTrace();
      throw e;
    }
    // The direction returns to 0 and the offset actually shown is saved, so the next request pages
    // from here.
    form.setListDirection(0);
    form.setListFirstPosition(startPos);
    request.setAttribute(TableviewerModel.ATTRIBUTE_KEY_LIST, results);
    putTableNamesToRequest(request);
    putFieldNamesToRequest(request, tableNm);
    form.setFormStatus("list");
    return new ActionForward(mapping.findForward("view"));

  }

  /**
   * Each helper makes its own TableviewerDao on the inherited connection; here the DAO returns a
   * list whose entry 0 is the array of table names and entry 1 the matching comments.
   */
  private void putTableNamesToRequest(HttpServletRequest request) {
    TableviewerDao dao = new TableviewerDao(dbCon);
    List tableInfo = dao.getTableNameAndCommnents();
    request.setAttribute(TableviewerModel.ATTRIBUTE_KEY_TABLE_NM,
        tableInfo.get(0));
    request.setAttribute(TableviewerModel.ATTRIBUTE_KEY_TABLE_CM,
        tableInfo.get(1));
  }

  /**
   * Same pattern for one table's columns, with entry 2 holding the column types.
   */
  private void putFieldNamesToRequest(HttpServletRequest request,
      String argTableNm) {
    TableviewerDao dao = new TableviewerDao(dbCon);
    List tableInfo = dao.getFieldNameAndCommnents(argTableNm);
    request.setAttribute(TableviewerModel.ATTRIBUTE_KEY_FIELD_NM,
        tableInfo.get(0));
    request.setAttribute(TableviewerModel.ATTRIBUTE_KEY_FIELD_CM,
        tableInfo.get(1));
    request.setAttribute(TableviewerModel.ATTRIBUTE_KEY_FIELD_TP,
        tableInfo.get(2));
  }

}
