/*
 * Integration tests that send the same form fields as the screen to a running /tableviewer.do and
 * check substrings of the returned HTML: the table list, column details, search results, paging
 * and the error page. Each test calls post, directly or through search, which stores the HTTP code
 * in status and returns the decoded body. search puts the fixed fields for the SHAIN table ahead
 * of the caller's condition and sort pairs. rowKeys then pulls the first cell of each result row,
 * so tests can compare row order as a list.
 */
package jp.eldaria.utility.tableviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * テーブルビューアの結合テスト
 * mvn verify でJetty(スタブのH2)に起動したアプリへ画面と同じ項目をPOSTし、返るHTMLを確認する
 */
public class TableviewerIT {

  /**
   * Response code of the most recent post; a test must read it before posting again.
   */
  private int status;

  /**
   * 初期表示: テーブル一覧とコメント、先頭テーブルのカラム
   */
  @Test
  public void initListsTablesWithComments() throws Exception {
    String html = post();
    assertEquals(200, status);
    assertTrue(html, html.contains("<option value=\"BUSHO\">BUSHO 部署</option>"));
    assertTrue(html, html.contains("<option value=\"SHAIN\">SHAIN 社員</option>"));
    assertTrue(html, html.contains("<tr><td>BUSHO_CD</td><td>部署コード</td><td>NUMBER</td></tr>"));
  }

  /**
   * テーブル選択: カラム名・コメント・型(Oracleの型名)
   */
  @Test
  public void configShowsColumnsWithCommentsAndTypes() throws Exception {
    String html = post("requestedAction", "config", "tableId", "SHAIN");
    assertTrue(html, html.contains("<option value=\"SHAIN\" selected>"));
    // Rows are matched together with the blank lines between them, so a change to the row
    // template's whitespace breaks this check.
    assertTrue(html, html.contains("<tr><td>SHAIN_NO</td><td>社員番号</td><td>NUMBER</td></tr>"
        + "\n\n<tr><td>SHIMEI</td><td>氏名</td><td>VARCHAR2</td></tr>"
        + "\n\n<tr><td>NYUSHA_BI</td><td>入社日</td><td>DATE</td></tr>"
        + "\n\n<tr><td>KOSHIN_NICHIJI</td><td>更新日時</td><td>TIMESTAMP(6)</td></tr>"));
  }

  /**
   * 検索: 数値・日付・文字列likeの条件と降順ソート
   */
  @Test
  public void searchWithConditionsAndDescendingSort() throws Exception {
    // The like operator is sent with its surrounding spaces, and the date value uses the
    // yyyy/MM/dd HH:mm:ss form.
    String html = search(10, 0, 0,
        "conditionFld1", "SHAIN_NO", "operator1", ">=", "conditionVal1", "2", "conditionType1", "NUMBER",
        "conditionFld2", "NYUSHA_BI", "operator2", "<", "conditionVal2", "2021/04/01 00:00:00", "conditionType2", "DATE",
        "conditionFld3", "SHIMEI", "operator3", " like ", "conditionVal3", "%田%", "conditionType3", "VARCHAR2",
        "sortField1", "SHAIN_NO", "sortDirection1", "2");
    assertTrue(html, html.contains("<th>SHAIN_NO<br>社員番号</th><th>SHIMEI<br>氏名</th>"));
    assertTrue(html, html.contains("全2件 1～2件目"));
    assertEquals("[6, 3]", rowKeys(html).toString());
    assertTrue(html, html.contains("<tr><td>3</td><td>田中 一郎</td><td>2017-04-01 00:00:00</td>"));
  }

  /**
   * ページ送り: 次へ、前へ、最終ページを越える次へ
   */
  @Test
  public void pagingStopsAtBothEnds() throws Exception {
    // 5 rows from position 0 moving forward gives rows 6 to 10, and the new first position 5 is
    // written back into the form.
    String html = search(5, 0, 1);
    assertTrue(html, html.contains("全12件 6～10件目"));
    assertEquals("[6, 7, 8, 9, 10]", rowKeys(html).toString());
    assertTrue(html, html.contains("name=\"listFirstPosition\" value=\"5\""));

    assertEquals("[1, 2, 3, 4, 5]", rowKeys(search(5, 5, -1)).toString());
    // Moving back from position 0 stays on the first page rather than going negative.
    assertEquals("[1, 2, 3, 4, 5]", rowKeys(search(5, 0, -1)).toString());

    // With 12 rows, moving forward from position 10 shows only the remaining two.
    html = search(5, 10, 1);
    assertTrue(html, html.contains("全12件 11～12件目"));
    assertEquals("[11, 12]", rowKeys(html).toString());
  }

  /**
   * 異常: 数値カラムの条件に文字を入れるとエラー画面にデータベースのメッセージ
   */
  @Test
  public void letterInNumberConditionShowsErrorPage() throws Exception {
    String html = search(10, 0, 0,
        "conditionFld1", "SHAIN_NO", "operator1", "=", "conditionVal1", "abc", "conditionType1", "NUMBER");
    // post reads the error stream here because the status is at least 400.
    assertEquals(500, status);
    assertTrue(html, html.contains("エラーが発生しました"));
    // The database message appears HTML-escaped, so its quotes show as &quot;.
    assertTrue(html, html.contains("Data conversion error converting &quot;abc&quot;"));
  }

  /**
   * 条件の規則: カラム未指定の条件行は読み飛ばし、TIMESTAMP(6)はマイクロ秒まで比較
   */
  @Test
  public void emptyConditionRowIsSkippedAndTimestampMatchesToMicroseconds() throws Exception {
    // The first condition row has no column and is ignored; the timestamp value carries
    // microseconds after a space.
    String html = search(10, 0, 0,
        "conditionFld1", "", "operator1", "=", "conditionVal1", "x", "conditionType1", "",
        "conditionFld2", "KOSHIN_NICHIJI", "operator2", "=", "conditionVal2", "2025/03/01 12:34:56 123456",
        "conditionType2", "TIMESTAMP(6)");
    assertEquals("[4]", rowKeys(html).toString());
  }

  /**
   * 社員表の検索
   * @param rows 表示件数
   * @param first 表示中の先頭位置
   * @param direction ページ送り(-1,0,1)
   * @param conditions 条件とソートの項目名と値
   */
  private String search(int rows, int first, int direction, String... conditions) throws Exception {
    // Names and values alternate, with the ints turned into strings.
    String[] form = { "requestedAction", "search", "tableId", "SHAIN", "listRowsInPage", "" + rows,
        "listFirstPosition", "" + first, "listDirection", "" + direction };
    // conditions must also hold name and value pairs, or post will index past the end.
    String[] all = new String[form.length + conditions.length];
    System.arraycopy(form, 0, all, 0, form.length);
    System.arraycopy(conditions, 0, all, form.length, conditions.length);
    return post(all);
  }

  /**
   * 検索結果の各行の先頭セル(社員番号)
   */
  private List<String> rowKeys(String html) {
    List<String> keys = new ArrayList<String>();
    // Matching starts at the result summary, so column rows above it are not counted. If the
    // summary is absent, indexOf returns -1 and substring throws.
    Matcher m = Pattern.compile("<tr><td>(\\d+)</td>").matcher(html.substring(html.indexOf("<p>全")));
    while (m.find()) {
      keys.add(m.group(1));
    }
    return keys;
  }

  /**
   * 画面と同じくMS932で /tableviewer.do へPOSTし、HTMLを返す
   */
  private String post(String... nameValues) throws Exception {
    StringBuffer body = new StringBuffer();
    // Only values are URL-encoded; names are sent as they are, and a trailing & is left on the
    // body.
    for (int i = 0; i < nameValues.length; i += 2) {
      body.append(nameValues[i] + "=" + URLEncoder.encode(nameValues[i + 1], "MS932") + "&");
    }
    URL url = new URL("http://localhost:" + System.getProperty("jetty.port", "8080") + "/tableviewer.do");
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    // Enabling output makes HttpURLConnection send a POST.
    con.setDoOutput(true);
    OutputStream out = con.getOutputStream();
    out.write(body.toString().getBytes("MS932"));
    out.close();
    status = con.getResponseCode();
    // For codes of 400 and above, getInputStream throws, so the body comes from the error stream.
    InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    // read returns -1 at end of stream, which stops the loop.
    for (int n; (n = in.read(b)) > 0;) {
      buf.write(b, 0, n);
    }
    in.close();
    return buf.toString("MS932");
  }
}
