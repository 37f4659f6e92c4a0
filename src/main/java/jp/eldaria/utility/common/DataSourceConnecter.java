/*
 * Looks up a JDBC DataSource through JNDI and returns a connection from it. A caller sets the name
 * with setJndiName before calling getConnection. The lookup first tries the name under the
 * java:comp/env/ prefix, then the bare name, and uses the first one that resolves. Naming, cast
 * and SQL failures are logged and rethrown to the caller.
 */
package jp.eldaria.utility.common;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * データベース接続クラス。
 * JNDIからDataSourceを参照して接続を取得する。
 */
public class DataSourceConnecter {
	
	//ロガー
	private Log log = LogFactory.getLog(this.getClass());
	
	// JNDI名
	private String jndiName = "";

	/**
	 * Prefix for the component's environment naming context; with the name jdbc/utility, the first
	 * lookup key becomes java:comp/env/jdbc/utility.
	 */
	private static final String JAVA_COMP_ENV = "java:comp/env/";
	
	/**
	 * JNDI名の設定
	 * 	jdbc/hogehoge
	 * @param argJndiName JNDI名
	 */
	public void setJndiName(String argJndiName) {
		this.jndiName = argJndiName;
	}
	
	/**
	 * 接続の取得
	 * 		java:comp/env/を補完して、コンテナの参照を試みる
	 * 	 ↓NGの場合
	 * 		　無補完のJNDI名でアクセスを試みる
	 * @return 接続
	 * @throws Exception 接続失敗時
	 */
	public Connection getConnection() throws Exception {
		try {
			InitialContext ic = new InitialContext();
			String key = "";

			DataSource ds = null;

			// コンテナへの参照を試みる(java:comp/env/を補完)
			try {
				key = JAVA_COMP_ENV + jndiName;

				// ds is always null at this point. The same guard on the second lookup is what
				// skips it once the prefixed name has resolved.
				if (ds == null) {
					// If the bound object is not a DataSource, the ClassCastException is not
					// caught by the inner handler, so the bare name is never tried.
					ds = (DataSource) ic.lookup(key);
					
					log.debug("data source found. name=" + key);

				}
			} catch (javax.naming.NamingException e) {
				// A failed prefixed lookup is only logged, so the bare name can still be tried.
				log.error(key + "(err) " + e.getMessage());
			}

			// コンテナへの参照を試みる(通常)
			try {
				key = jndiName;

				if (ds == null) {
					ds = (DataSource) ic.lookup(key);

					log.debug("data source found. name=" + key);
					
				}
			} catch (javax.naming.NamingException e) {
				log.error(key + "(err) " + e.getMessage());
			}

			// 参照結果の確認
			if (ds == null) {
				// Neither key resolved. The exception carries no message, and the outer handler
				// logs and rethrows it like any other naming failure.
				throw new javax.naming.NamingException();
			}

			// 接続の取得
			Connection con = ds.getConnection();

			return con;

		} catch (javax.naming.NamingException ne) {
			// ネーミングに関する例外をログ出力して再スロー
			log.error("NamingException " + ne.getMessage());
			throw ne;

		} catch (java.lang.ClassCastException ce) {
			// クラスキャストに関する例外をログ出力して再スロー
			log.error("ClassCastException " + ce.getMessage());
			throw ce;

		} catch (SQLException e) {
			// データベース例外
			log.error("SQLException " + e.getMessage());
			throw e;
		}
	}
}
