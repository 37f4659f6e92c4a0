<%@ page contentType="text/html; charset=MS932" pageEncoding="UTF-8"
    import="java.util.*,jp.eldaria.utility.tableviewer.*,org.apache.commons.beanutils.PropertyUtils,org.apache.struts.util.ResponseUtils" %>
<%!
  // HTML用にエスケープする(nullは空文字)
  static String h(Object v) {
    return v == null ? "" : ResponseUtils.filter(v.toString());
  }

  // 選択中の値なら selected を返す
  static String sel(Object v, Object selected) {
    return String.valueOf(v).equals(String.valueOf(selected)) ? " selected" : "";
  }

  // Formのプロパティ(conditionFld1など)の値
  static Object p(TableviewerForm f, String name) {
    try {
      return PropertyUtils.getProperty(f, name);
    } catch (Exception e) {
      throw new IllegalArgumentException(name, e);
    }
  }

  // カラムの選択肢(先頭は指定なし、titleはカラムの型)
  static String fieldOptions(String[] nm, String[] cm, String[] tp, Object selected) {
    StringBuffer sb = new StringBuffer("<option value=\"\">（なし）</option>");
    for (int i = 0; i < nm.length; i++) {
      sb.append("<option value=\"" + h(nm[i]) + "\" title=\"" + h(tp[i]) + "\"" + sel(nm[i], selected) + ">"
          + h(nm[i]) + " " + h(cm[i]) + "</option>");
    }
    return sb.toString();
  }
%>
<%
  // 画面の状態(init:初期表示 conf:条件入力 list:検索結果)
  TableviewerForm f = (TableviewerForm) request.getAttribute("tableviewerForm");
  String status = f.getFormStatus();
  String[] tNm = (String[]) request.getAttribute(TableviewerModel.ATTRIBUTE_KEY_TABLE_NM);
  String[] tCm = (String[]) request.getAttribute(TableviewerModel.ATTRIBUTE_KEY_TABLE_CM);
  String[] fNm = (String[]) request.getAttribute(TableviewerModel.ATTRIBUTE_KEY_FIELD_NM);
  String[] fCm = (String[]) request.getAttribute(TableviewerModel.ATTRIBUTE_KEY_FIELD_CM);
  String[] fTp = (String[]) request.getAttribute(TableviewerModel.ATTRIBUTE_KEY_FIELD_TP);
  String[] operators = { "=", "<>", "<", "<=", ">", ">=", " like " };
  String[] directions = { "指定なし", "昇順", "降順" };
%>
<html>
<head><title>テーブルビューア</title></head>
<body>
<h1>テーブルビューア</h1>
<form method="post" action="tableviewer.do">
<input type="hidden" name="requestedAction" value="search">
<input type="hidden" name="listDirection" value="0">
<input type="hidden" name="listFirstPosition" value="<%= f.getListFirstPosition() %>">
テーブル
<select name="tableId">
<% for (int i = 0; i < tNm.length; i++) { %>
<option value="<%= h(tNm[i]) %>"<%= sel(tNm[i], f.getTableId()) %>><%= h(tNm[i]) %> <%= h(tCm[i]) %></option>
<% } %>
</select>
<input type="submit" value="選択" onclick="form.requestedAction.value='config'">

<% if (!"list".equals(status)) { %>
<table border="1">
<tr><th>カラム名</th><th>コメント</th><th>型</th></tr>
<% for (int i = 0; i < fNm.length; i++) { %>
<tr><td><%= h(fNm[i]) %></td><td><%= h(fCm[i]) %></td><td><%= h(fTp[i]) %></td></tr>
<% } %>
</table>
<% } %>

<% if (!"init".equals(status)) { %>
<table>
<tr><th></th><th>条件カラム</th><th>演算子</th><th>値(日付は yyyy/mm/dd hh24:mi:ss)</th><th>ソートカラム</th><th>順序</th></tr>
<% for (int n = 1; n <= 5; n++) { %>
<tr><td><%= n %></td>
<td><select name="conditionFld<%= n %>" onchange="form.conditionType<%= n %>.value=this.options[this.selectedIndex].title">
<%= fieldOptions(fNm, fCm, fTp, p(f, "conditionFld" + n)) %></select>
<input type="hidden" name="conditionType<%= n %>" value="<%= h(p(f, "conditionType" + n)) %>"></td>
<td><select name="operator<%= n %>">
<% for (int i = 0; i < operators.length; i++) { %>
<option value="<%= h(operators[i]) %>"<%= sel(operators[i], p(f, "operator" + n)) %>><%= h(operators[i]) %></option>
<% } %>
</select></td>
<td><input type="text" name="conditionVal<%= n %>" value="<%= h(p(f, "conditionVal" + n)) %>"></td>
<td><select name="sortField<%= n %>"><%= fieldOptions(fNm, fCm, fTp, p(f, "sortField" + n)) %></select></td>
<td><select name="sortDirection<%= n %>">
<% for (int d = 0; d < directions.length; d++) { %>
<option value="<%= d %>"<%= sel(d, p(f, "sortDirection" + n)) %>><%= directions[d] %></option>
<% } %>
</select></td></tr>
<% } %>
</table>
表示件数 <input type="text" name="listRowsInPage" size="4" value="<%= f.getListRowsInPage() > 0 ? f.getListRowsInPage() : 10 %>">
<input type="submit" value="検索" onclick="form.listFirstPosition.value=0">
<% } %>

<%
  if ("list".equals(status)) {
    // List(0)はカラム名・コメント・全行数、List(1)以降は行のMap
    List list = (List) request.getAttribute(TableviewerModel.ATTRIBUTE_KEY_LIST);
    List columnInfo = (List) list.get(0);
    String[] cNm = (String[]) columnInfo.get(0);
    String[] cCm = (String[]) columnInfo.get(1);
    int first = f.getListFirstPosition();
%>
<p>全<%= columnInfo.get(2) %>件<%= list.size() > 1 ? " " + (first + 1) + "～" + (first + list.size() - 1) + "件目" : "" %>
<input type="submit" value="前へ" onclick="form.listDirection.value=-1">
<input type="submit" value="次へ" onclick="form.listDirection.value=1"></p>
<table border="1">
<tr><% for (int i = 0; i < cNm.length; i++) { %><th><%= h(cNm[i]) %><br><%= h(cCm[i]) %></th><% } %></tr>
<% for (int r = 1; r < list.size(); r++) { Map row = (Map) list.get(r); %>
<tr><% for (int i = 0; i < cNm.length; i++) { %><td><%= h(row.get(cNm[i])) %></td><% } %></tr>
<% } %>
</table>
<% } %>
</form>
</body>
</html>
