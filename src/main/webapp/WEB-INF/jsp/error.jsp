<%@ page contentType="text/html; charset=MS932" pageEncoding="UTF-8" import="org.apache.struts.util.ResponseUtils" %>
<html>
<head><title>テーブルビューア エラー</title></head>
<body>
<h1>エラーが発生しました</h1>
<%-- TableviewerActionが jsp/errorinfo にセットした例外 --%>
<p><%= ResponseUtils.filter(String.valueOf(request.getAttribute("jsp/errorinfo"))) %></p>
<p><a href="tableviewer.do">最初の画面へ</a></p>
</body>
</html>
