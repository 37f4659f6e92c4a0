/*
 * Base for utility models that hold one database connection. init opens the connection through
 * DataSourceConnecter, using the JNDI name in jndiNameForJdbcDataSource, and finalize closes it.
 * Subclasses read dbCon after init and can assign the name field before calling init.
 */
package jp.eldaria.utility.common;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 共通モデル
 * ユーティリティ用
 * 初期化時のデータベース接続とfinalizeでの切断を担う。
 */
public class UtilityCommonModel  {

    //ロガー
    protected Log log = LogFactory.getLog(this.getClass());
	
    //データベースコネクション
	protected Connection dbCon = null;
	
	//接続先コネクションプールJNDI名
    protected String jndiNameForJdbcDataSource = "jdbc/utility";
    
	/**
	 * 初期化
	 * データベースコネクションを開く
	 * @throws Exception
	 */
	protected void init() throws Exception {
		// データベースコネクションを開く
		openConnection();
	}
	
    /**
     * データベースコネクションを開く
     * @throws Exception  データベース接続エラー
     * 
     */
    private void openConnection() throws Exception {
    	// A new connecter is made on each call. With the default name, the lookup tries
    	// java:comp/env/jdbc/utility and then jdbc/utility.
    	DataSourceConnecter cn = new DataSourceConnecter();
         // JNDI名のセット
        cn.setJndiName(jndiNameForJdbcDataSource);

        try {
         	// データベースコネクションの取得
            dbCon = cn.getConnection();
        } catch (Exception e) {
         	// エラーログ出力
            log.error(e.getClass() + " database connection failure. " + e.getMessage());
            // Rethrown after logging, so init fails and dbCon keeps its previous value.
            throw e;
        }
    }
    
 /**
  * 終了時処理(Objectのメソッドのオーバーライド）
  * コネクションの終了処理を行う
  */
 @Override
 public void finalize() throws Throwable {
		// コネクション切断
		try {
			if (dbCon != null) {
				dbCon.close();
				// Cleared so that a second finalize call, such as an explicit one followed by the
				// collector's, finds nothing to close.
				dbCon = null;
			}
		} catch (Exception e) {
			// A close failure is only logged, so super.finalize still runs.
			log.warn(e.getClass() + " failure to close connection.");
		}
  		
		super.finalize();
	}
}
