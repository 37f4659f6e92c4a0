/*
 * Reads table data and metadata for a table viewer over a Connection supplied by the caller; the
 * DAO uses the connection but never closes it. select builds a select * query from a table name
 * plus optional condition and sort fields. It binds condition values as strings wrapped in Oracle
 * conversion functions chosen by column type, and returns one page of rows together with column
 * names, comments and the total row count. The metadata methods read user_tab_comments, col and
 * user_col_comments. Every query closes its result set and statement in finally. select rethrows
 * SQL errors, while the metadata methods log them and return what was collected.
 */
package jp.eldaria.utility.tableviewer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ユティリティDAO
 * 
 *
 */
public class TableviewerDao {

	/**
	 * Supplied by the constructor and shared by every query this DAO runs.
	 */
	private Connection dbCon = null;

	//ロガー
	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * コンストラクタ
	 * @param argCon コネクション
	 */
	public TableviewerDao(Connection argCon) {
		this.dbCon = argCon;
	}

	/**
	 * データの取得
	 * @param argTablename                  テーブル名
	 * @param argConditionFld               条件の入力されているフィールド名
	 * @param argOperator                   条件の演算記号
	 * @param argConditionVal               条件の入力されている値
	 * @param argConditionType              条件の入力されているフィールドの型
	 * @param argSortField                  ソートの入力されているフィールド
	 * @param argSortDirection              ソートの入力されている区分(0:指定なし 1:昇順 2:降順)
	 * @param argStartPos                   取得する先頭行の行位置0から始まる
	 * @param argRecCount                   取得する最大行数
	 * @return List
	 *                                          List(0)はカラム情報のList
	 *                                              (カラム名一覧(String[])、カラムコメント一覧(String[])、全行数(Long))
	 *                                          List(1)以下はデータ部であり、Map<カラム名, カラムの値>形式の行データが格納される
	 *                                          データ部の件数はargRecCount以下となる
	 * @throws SQLException selectで失敗したとき
	 *
	 */
	public List select(
		String argTablename,
		String[] argConditionFld,
		String[] argOperator,
		String[] argConditionVal,
		String[] argConditionType,
		String[] argSortField,
		int[] argSortDirection,
		int argStartPos,
		int argRecCount)
		throws SQLException {

		StringBuffer sql = null;
		List ret = new ArrayList();

		// Exactly five type strings are converted, so argConditionType needs at least five
		// entries. argConditionFld can have at most five, because type[i] is read for each of its
		// fields.
		int[] type = new int[5];
		for (int i = 0; i < type.length; i++) {
			type[i] = typeOfField(argConditionType[i]);
		}

		//where句の組み立て
		String whereOrAnd = " where ";
		//'条件'
		StringBuffer cond = new StringBuffer("");
		//パラメタ(インデックスは1から)
		int paramIdx = 1;
		// Slot 0 is unused because JDBC parameters are numbered from 1, so six slots hold at most
		// five values.
		String params[] = new String[6];
		int paramType[] = new int[6];
		String param = "";
		
		// Only fields with a non-empty name add a condition, and paramIdx counts only those
		// fields. For example, fields {"", "ID"} with operator "=" and type NUMBER give " where
		// ID=to_number(?)" and bind the second value as parameter 1.
		for (int i = 0; i < argConditionFld.length; i++) {
			if (argConditionFld[i] != null && argConditionFld[i].length() > 0) {
				cond.append(
					whereOrAnd
						+ argConditionFld[i]
						+ argOperator[i]
						+ formatParm(type[i]));
				//2つ目以降は「and」
				whereOrAnd = " and ";
				//パラメタの値と型を保持
				params[paramIdx] = argConditionVal[i];
				paramType[paramIdx] = type[i];
				paramIdx++;
			}
		}

		//order by句の組み立て
		StringBuffer order = new StringBuffer("");
		String orderByOrComma = " order by ";
		//ソート区分(0:指定なし 1:昇順 2:降順)に対応するキーワード
		String[] direction = { "", " asc", " desc" };
		// argSortDirection[i] indexes the keyword array, so it must be 0, 1 or 2; 0 adds no
		// keyword. For example, fields {"NAME","ID"} with directions {2,0} give " order by NAME
		// desc,ID".
		for (int i = 0; i < argSortField.length; i++) {
			if (argSortField[i] != null
				&& argSortField[i].length() > 0) {
				order.append(
					orderByOrComma
						+ argSortField[i]
						+ direction[argSortDirection[i]]);
				//2つ目以降は「,」
				orderByOrComma = ",";
			}
		}

		// Each clause is appended only when it is non-empty, so a call with no conditions or sorts
		// runs just select * from the table.
		sql = new StringBuffer("select * from " + argTablename);
		if (cond.length() > 0) {
			//Where句を追加
			sql.append(cond);
		}
		if (order.length() > 0) {
			//order句を追加
			sql.append(order);
		}

		// Statementの生成
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Comments come from a separate query that only logs its failures. If that query
			// fails, columns without an entry get a null comment instead of an error.
			Map columnCmtMap = getColumnNameAndCommnents(argTablename);
			stmt = dbCon.prepareStatement(sql.toString());
			// Every value is bound with setString. The conversion function chosen by formatParm
			// turns it into the column's type, so date and timestamp values must match its format
			// masks.
			for (int i = 1; i < paramIdx; i++) {
				//条件値を設定
				stmt.setString(i, params[i]);
			}
			stmt.execute();
			rs = stmt.getResultSet();
			ResultSetMetaData meta = rs.getMetaData();
			int columnCnt = meta.getColumnCount();

			String[] columnName = new String[columnCnt];
			String[] columnCmt = new String[columnCnt];
			
			// Metadata columns are numbered from 1 and stored from index 0. Comments are looked up
			// by the name exactly as the metadata reports it.
			for (int i = 1; i <= columnCnt; i++) {
				//カラム名はRSのメタデータから
				columnName[i - 1] = meta.getColumnName(i);
				//コメントはuser_col_commentsから取得したMapから
				columnCmt[i - 1] = (String) columnCmtMap.get(columnName[i - 1]);
			}
			//1個目はカラム名＋コメント
			List columnInfo = new ArrayList();
			columnInfo.add(columnName);
			columnInfo.add(columnCmt);
			//2個目以降はMap((カラム名, string値))のList(データ行)
			ret.add(columnInfo);

			Map row = null;
			int rowNo = 0;
			//取得範囲内の行だけMapを作っていく
			while (rs.next()) {

				// Every row is read, so rowNo ends as the total count, but only rows from
				// argStartPos up to argStartPos + argRecCount become Maps. For example, start 20
				// and count 10 keep rows 20 to 29, and a 25-row result yields 5 data rows.
				if(argStartPos <= rowNo && rowNo < argStartPos + argRecCount){

                    row = new HashMap();
					for (int i = 0; i < columnName.length; i++) {
						// Values are read as strings by column name, and SQL NULL becomes an empty
						// string.
						row.put(columnName[i], nullToString(rs.getString(columnName[i])));
					}
					ret.add(row);
				}
				rowNo++;
			}
			//List(0)に全行数を追加
			((List)ret.get(0)).add(new Long(rowNo));

			// Element 0 now holds the name array, the comment array and the total row count as a
			// Long, in that order; each later element is one row Map.
			return ret;

		} catch (SQLException e) {

			// Logged and rethrown. The finally block below still closes the result set and the
			// statement.
			log.error(e.getSQLState() + e.getMessage());
			//ログ出力後に再スロー
			throw e;
		} finally {
			// Each close has its own try, so a failure closing the result set still lets the
			// statement be closed.
			try {
				if (rs != null) {
					rs.close();
				}
				rs = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
				stmt = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}
		}
	}

	/**
	 * カラムの型を判断用の値で返却
	 * @param argType 型文字列
	 * @return int     型判断用integer 0文字列 1数値 2日付 3タイムスタンプ(6)
	 *
	 */
	private int typeOfField(String argType) {
		// Matching is exact and case-sensitive. Any other string, including null, maps to 0 and is
		// bound as a plain string.
		int ret = 0;

		if ("NUMBER".equals(argType)) {
			ret = 1;
		}
		if ("DATE".equals(argType)) {
			ret = 2;
		}
		if ("TIMESTAMP(6)".equals(argType)) {
			ret = 3;
		}
		return ret;
	}

	/**
	 * 型に応じたパラメタ部分のsqlを返す
	 * @param argParamType 型判断用integer
	 * @return String 接合すべきsql文
	 */
	public String formatParm(int argParamType) {
		// Codes follow typeOfField, and 0 or any unknown code gives a bare placeholder.
		String ret = "?";
		if (argParamType == 1) {
			ret = "to_number(?)";
		} else if (argParamType == 2) {
			ret = "to_date(?, 'yyyy/mm/dd hh24:mi:ss')";
		} else if (argParamType == 3) {
			ret = "to_timestamp(?, 'yyyy/mm/dd hh24:mi:ss ff')";
		}
		return ret;
	}

	/**
	 * テーブル名・コメント配列の取得
	 * @return List テーブル名配列とテーブルコメント配列
	 *
	 */
	public List getTableNameAndCommnents() {

		//テーブル名とそのコメントの取得
		String sql = "select table_name, rtrim(comments) table_cmt from user_tab_comments order by table_name";

		// Statementの生成
		Statement stmt = null;
		ResultSet rs = null;

		List ret = new ArrayList();
		// The two arrays are added only after every row is read, so on a SQL error the returned
		// list is empty rather than holding two arrays.
		try {
			stmt = dbCon.createStatement();

			stmt.execute(sql);

			rs = stmt.getResultSet();

			List tabNms = new ArrayList();
			List tabCmts = new ArrayList();

			// Names and comments are collected side by side, so index i of both arrays describes
			// the same table. Null comments become empty strings.
			while (rs.next()) {
				tabNms.add(nullToString(rs.getString("table_name")));
				tabCmts.add(nullToString(rs.getString("table_cmt")));
			}
			//String[]に詰め替え
			String[] table_name = new String[tabNms.size()];
			String[] table_cmt = new String[tabNms.size()];
			for (int i = 0; i < tabNms.size(); i++) {
				table_name[i] = (String) tabNms.get(i);
				table_cmt[i] = (String) tabCmts.get(i);
			}
			ret.add(table_name);
			ret.add(table_cmt);

		} catch (SQLException e) {
			//取得に失敗した場合はログ出力のみ
			log.error(e.getSQLState() + e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				rs = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
				stmt = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}
		}
		return ret;
	}

	/**
	 * テーブルのカラム名・コメント・型配列の取得
	 * @param argTablename  テーブル名
	 * @return カラム名配列とカラムコメント配列とカラム型配列
	 *
	 */
	public List getFieldNameAndCommnents(String argTablename) {

		//カラム名とそのコメント・型の取得(DBMS依存)
		String sql =
			"select cl.cname,"
				+ "rtrim(cc.comments) column_cmt,"
				+ "cl.coltype"
				+ " from col cl,"
				+ "user_col_comments cc"
				+ " where cl.tname = upper(?)"
				+ "   and cl.tname = cc.table_name"
				+ "   and cl.cname = cc.column_name"
				+ " order by cl.tname,cl.colno";

		// Statementの生成
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List ret = new ArrayList();
		try {
			stmt = dbCon.prepareStatement(sql);
			// The SQL upper-cases the name, so a lower-case table name still matches the
			// dictionary entry of an unquoted table.
			stmt.setString(1, argTablename);

			stmt.execute();

			rs = stmt.getResultSet();

			List colNms = new ArrayList();
			List colCmts = new ArrayList();
			List colTypes = new ArrayList();

			// Rows come sorted by column number, so the three arrays list columns in table order
			// with one index per column. The join means a column appears only if it also has a row
			// in user_col_comments.
			while (rs.next()) {
				colNms.add(nullToString(rs.getString("cname")));
				colCmts.add(nullToString(rs.getString("column_cmt")));
				colTypes.add(nullToString(rs.getString("coltype")));
			}
			//String[]に詰め替え
			String[] column_name = new String[colNms.size()];
			String[] column_cmt = new String[colNms.size()];
			String[] column_type = new String[colNms.size()];
			for (int i = 0; i < colNms.size(); i++) {
				column_name[i] = (String) colNms.get(i);
				column_cmt[i] = (String) colCmts.get(i);
				column_type[i] = (String) colTypes.get(i);
			}
			ret.add(column_name);
			ret.add(column_cmt);
			ret.add(column_type);

		} catch (SQLException e) {
			//取得に失敗した場合はログ出力のみ
			log.error(e.getSQLState() + e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				rs = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
				stmt = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}
		}
		return ret;
	}

	/**
	 * Maps each column name of the table to its comment, turning null into an empty string. If a
	 * SQL error occurs mid-loop, the map keeps the entries read before it.
	 */
	private Map getColumnNameAndCommnents(String argTablename) {

		//カラム名とそのコメントの取得
		String sql =
			"select column_name, rtrim(comments) column_cmt from user_col_comments where table_name = upper(?)";

		// Statementの生成
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String[] column_name = null;
		String[] column_cmt = null;
		Map ret = new HashMap();
		try {
			stmt = dbCon.prepareStatement(sql);
			stmt.setString(1, argTablename);

			stmt.execute();

			rs = stmt.getResultSet();

			while (rs.next()) {
				ret.put(nullToString(rs.getString("column_name")), nullToString(rs.getString("column_cmt")));
			}
			

		} catch (SQLException e) {
			//取得に失敗した場合はログ出力のみ
			log.error(e.getSQLState() + e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				rs = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
				stmt = null;
			} catch (Exception e) {
				log.warn(e.getMessage() + " failure to close.");
			}
		}
		return ret;
	}

	/**
	 * nullを""に置き換える
	 * @param argVal String
	 * @return String
	 *
	 */
	private String nullToString(String argVal) {
		if (argVal == null) {
			return "";
		}
		return argVal;

	}

	/**
	 * Dummyリスト作成
	 * @param argRows int 行数
	 * @return List   データ
	 * 
	 */
	public List getDummyList(int argRows) {
		// Builds test data shaped like select's data part: element 0 is the column name array, and
		// each later element is a row Map whose value at row i, column j is "A" + i + "-" + j, for
		// example "A2-3". Unlike select, element 0 is a single array holding no comments or count.
		List ret = new ArrayList();
		String[] column = { "A001", "B001", "C001", "D001", "E001" };
		Map row = null;
		//カラム列を追加
		ret.add(column);
		for (int i = 0; i < argRows; i++) {
			row = new HashMap();
			for (int j = 0; j < column.length; j++) {
				row.put(column[j], "A" + i + "-" + j);
			}
			ret.add(row);
		}
		return ret;
	}
}
