/*
 * Struts form bean that carries a table viewer's request state between requests: which table to
 * show, the paging position and size, a free-text condition, five numbered filter slots (field,
 * operator, value, type) and five numbered sort slots (field, direction). Struts calls reset
 * before filling the bean from request parameters. reset sets the request encoding and then clears
 * every property through init, so a parameter missing from a submission reads as null or its
 * default rather than as a value left from an earlier request. The model also calls init itself
 * when a screen is started afresh.
 */
package jp.eldaria.utility.tableviewer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class TableviewerForm extends ActionForm {

  /**
   * Action name submitted by the page; it is only stored and returned here, and nothing in this
   * class branches on it.
   */
  private String requestedAction;
  private String tableId;
  private String conditionValue;
  private String conditionField;
  /**
   * Screen state label; the model sets it to "init", "conf" or "list" depending on which screen it
   * forwards to.
   */
  private String formStatus;
  /**
   * Total record count from the last search, held as a long because the model reads it from a Long
   * in the query result.
   */
  private long listCount;
  /**
   * Zero-based offset of the first row on the current page; the model clamps it to zero or above
   * and writes back the offset it actually used.
   */
  private int listFirstPosition;
  /**
   * Paging step as a multiplier of the page size, for example -1 for the previous page and 1 for
   * the next; the model resets it to 0 after each search so a repeated submit does not step again.
   */
  private int listDirection;
  private int listRowsInPage;
  private int headerMode;
  /**
   * Five filter slots numbered 1 to 5; slot n of each of the four groups (field, operator, value,
   * type) together forms one condition, and the model copies them by number into index n-1 of
   * parallel arrays.
   */
  private String conditionFld1;
  private String conditionFld2;
  private String conditionFld3;
  private String conditionFld4;
  private String conditionFld5;
  private String operator1;
  private String operator2;
  private String operator3;
  private String operator4;
  private String operator5;
  private String conditionVal1;
  private String conditionVal2;
  private String conditionVal3;
  private String conditionVal4;
  private String conditionVal5;
  private String conditionType1;
  private String conditionType2;
  private String conditionType3;
  private String conditionType4;
  private String conditionType5;
  /**
   * Five sort slots paired by number with sortDirection1 to 5, passed in that order to the query.
   */
  private String sortField1;
  private String sortField2;
  private String sortField3;
  private String sortField4;
  private String sortField5;
  /**
   * After init, sort directions start at 1 rather than 0, unlike the other int properties.
   */
  private int sortDirection1;
  private int sortDirection2;
  private int sortDirection3;
  private int sortDirection4;
  private int sortDirection5;

  /**
   * Returning null tells Struts there are no validation errors, so every submission goes on to the
   * action.
   */
  public ActionErrors validate(ActionMapping mapping,
      HttpServletRequest request) {
    return null;
  }

  /**
   * Runs before Struts copies request parameters into the bean.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    try {
      // The encoding must be set before any parameter is read, or the servlet container will
      // already have decoded them; any exception here, such as an unsupported encoding name, is
      // ignored, and parameters then decode with the container's default.
      request.setCharacterEncoding("JISAutoDetect");
    } catch (Exception ex) {
    }
    // Clearing all properties here means a property absent from the submitted form stays null or
    // default instead of keeping an earlier value.
    init();
  }

  /**
   * Returns every property to its starting value: strings to null, the count, position, paging
   * direction, page size and header mode to 0, and all five sort directions to 1.
   */
  public void init() {
    requestedAction = null;
    tableId = null;
    conditionValue = null;
    conditionField = null;
    formStatus = null;
    listCount = 0;
    listFirstPosition = 0;
    listDirection = 0;
    listRowsInPage = 0;
    headerMode = 0;
    conditionFld1 = null;
    conditionFld2 = null;
    conditionFld3 = null;
    conditionFld4 = null;
    conditionFld5 = null;
    operator1 = null;
    operator2 = null;
    operator3 = null;
    operator4 = null;
    operator5 = null;
    conditionVal1 = null;
    conditionVal2 = null;
    conditionVal3 = null;
    conditionVal4 = null;
    conditionVal5 = null;
    conditionType1 = null;
    conditionType2 = null;
    conditionType3 = null;
    conditionType4 = null;
    conditionType5 = null;
    sortField1 = null;
    sortField2 = null;
    sortField3 = null;
    sortField4 = null;
    sortField5 = null;
    sortDirection1 = 1;
    sortDirection2 = 1;
    sortDirection3 = 1;
    sortDirection4 = 1;
    sortDirection5 = 1;
  }


  /**
   * Plain accessors follow; Struts and page tags find them by JavaBeans naming, so renaming one
   * breaks its binding to the matching request parameter.
   */
  public String getRequestedAction() {
    return requestedAction;
  }

  public String getTableId() {
    return tableId;
  }

  public String getConditionValue() {
    return conditionValue;
  }

  public String getConditionField() {
    return conditionField;
  }

  public String getFormStatus() {
    return formStatus;
  }

  public long getListCount() {
    return listCount;
  }

  public int getListDirection() {
    return listDirection;
  }

  public int getListFirstPosition() {
    return listFirstPosition;
  }

  public int getListRowsInPage() {
    return listRowsInPage;
  }

  public int getHeaderMode() {
    return headerMode;
  }

  public String getConditionFld1() {
    return conditionFld1;
  }

  public String getConditionFld2() {
    return conditionFld2;
  }

  public String getConditionFld3() {
    return conditionFld3;
  }

  public String getConditionFld4() {
    return conditionFld4;
  }

  public String getConditionFld5() {
    return conditionFld5;
  }

  public String getConditionType1() {
    return conditionType1;
  }

  public String getConditionType2() {
    return conditionType2;
  }

  public String getConditionType3() {
    return conditionType3;
  }

  public String getConditionType4() {
    return conditionType4;
  }

  public String getConditionType5() {
    return conditionType5;
  }

  public String getConditionVal1() {
    return conditionVal1;
  }

  public String getConditionVal2() {
    return conditionVal2;
  }

  public String getConditionVal3() {
    return conditionVal3;
  }

  public String getConditionVal4() {
    return conditionVal4;
  }

  public String getConditionVal5() {
    return conditionVal5;
  }

  public String getOperator1() {
    return operator1;
  }

  public String getOperator2() {
    return operator2;
  }

  public String getOperator3() {
    return operator3;
  }

  public String getOperator4() {
    return operator4;
  }

  public String getOperator5() {
    return operator5;
  }

  public int getSortDirection1() {
    return sortDirection1;
  }

  public int getSortDirection2() {
    return sortDirection2;
  }

  public int getSortDirection3() {
    return sortDirection3;
  }

  public int getSortDirection4() {
    return sortDirection4;
  }

  public int getSortDirection5() {
    return sortDirection5;
  }

  public String getSortField1() {
    return sortField1;
  }

  public String getSortField2() {
    return sortField2;
  }

  public String getSortField3() {
    return sortField3;
  }

  public String getSortField4() {
    return sortField4;
  }

  public String getSortField5() {
    return sortField5;
  }


  /**
   * These setters are what Struts calls while filling the bean, one per request parameter with a
   * matching name, and they store each value without checks.
   */
  public void setRequestedAction(String requestedAction) {
    this.requestedAction = requestedAction;
  }

  public void setTableId(String tableId) {
    this.tableId = tableId;
  }

  public void setConditionValue(String conditionValue) {
    this.conditionValue = conditionValue;
  }

  public void setConditionField(String conditionField) {
    this.conditionField = conditionField;
  }

  public void setFormStatus(String formStatus) {
    this.formStatus = formStatus;
  }

  public void setListCount(long listCount) {
    this.listCount = listCount;
  }

  public void setListDirection(int listDirection) {
    this.listDirection = listDirection;
  }

  public void setListFirstPosition(int listFirstPosition) {
    this.listFirstPosition = listFirstPosition;
  }

  /**
   * The parameter name differs from the property, but binding to the listRowsInPage parameter goes
   * by the method name, so it still works.
   */
  public void setListRowsInPage(int listRowInPage) {
    this.listRowsInPage = listRowInPage;
  }

  public void setHeaderMode(int headerMode) {
    this.headerMode = headerMode;
  }

  public void setConditionFld1(String conditionFld1) {
    this.conditionFld1 = conditionFld1;
  }

  public void setConditionFld2(String conditionFld2) {
    this.conditionFld2 = conditionFld2;
  }

  public void setConditionFld3(String conditionFld3) {
    this.conditionFld3 = conditionFld3;
  }

  public void setConditionFld4(String conditionFld4) {
    this.conditionFld4 = conditionFld4;
  }

  public void setConditionFld5(String conditionFld5) {
    this.conditionFld5 = conditionFld5;
  }

  public void setConditionType1(String conditionType1) {
    this.conditionType1 = conditionType1;
  }

  public void setConditionType2(String conditionType2) {
    this.conditionType2 = conditionType2;
  }

  public void setConditionType3(String conditionType3) {
    this.conditionType3 = conditionType3;
  }

  public void setConditionType4(String conditionType4) {
    this.conditionType4 = conditionType4;
  }

  public void setConditionType5(String conditionType5) {
    this.conditionType5 = conditionType5;
  }

  public void setConditionVal1(String conditionVal1) {
    this.conditionVal1 = conditionVal1;
  }

  public void setConditionVal2(String conditionVal2) {
    this.conditionVal2 = conditionVal2;
  }

  public void setConditionVal3(String conditionVal3) {
    this.conditionVal3 = conditionVal3;
  }

  public void setConditionVal4(String conditionVal4) {
    this.conditionVal4 = conditionVal4;
  }

  public void setConditionVal5(String conditionVal5) {
    this.conditionVal5 = conditionVal5;
  }

  public void setOperator1(String operator1) {
    this.operator1 = operator1;
  }

  public void setOperator2(String operator2) {
    this.operator2 = operator2;
  }

  public void setOperator3(String operator3) {
    this.operator3 = operator3;
  }

  public void setOperator4(String operator4) {
    this.operator4 = operator4;
  }

  public void setOperator5(String operator5) {
    this.operator5 = operator5;
  }

  /**
   * Whatever int arrives is stored unchanged, and the model passes it as is to the select call.
   */
  public void setSortDirection1(int sortDirection1) {
    this.sortDirection1 = sortDirection1;
  }

  public void setSortDirection2(int sortDirection2) {
    this.sortDirection2 = sortDirection2;
  }

  public void setSortDirection3(int sortDirection3) {
    this.sortDirection3 = sortDirection3;
  }

  public void setSortDirection4(int sortDirection4) {
    this.sortDirection4 = sortDirection4;
  }

  public void setSortDirection5(int sortDirection5) {
    this.sortDirection5 = sortDirection5;
  }

  public void setSortField1(String sortField1) {
    this.sortField1 = sortField1;
  }

  public void setSortField2(String sortField2) {
    this.sortField2 = sortField2;
  }

  public void setSortField3(String sortField3) {
    this.sortField3 = sortField3;
  }

  public void setSortField4(String sortField4) {
    this.sortField4 = sortField4;
  }

  public void setSortField5(String sortField5) {
    this.sortField5 = sortField5;
  }

}
