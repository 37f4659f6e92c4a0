/*
 * Struts action that sends a table-viewer request to a TableviewerModel created for that request,
 * choosing the model method from the form's requested action. A missing or empty action and "init"
 * both go to init, while "search" and "config" go to their own methods. The forward that method
 * returns is handed back to Struts. Any exception is stored in the request and rethrown as an
 * unchecked exception. The model's finalize is called whether the dispatch returned or threw.
 */
package jp.eldaria.utility.tableviewer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * テーブルビューアAction
 * 要求に応じてTableviewerModelの処理を呼び出す
 */
public class TableviewerAction extends Action {

	/**
	 * メインメソッド [superのオーバーライド]
	 * @param mapping マッピング
	 * @param form Form
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		// FormBeanにキャスト
		TableviewerForm tableviwerForm = (TableviewerForm) form;

		// モデルクラスの生成
		TableviewerModel model = new TableviewerModel();
		// Stays null for an action value that matches none of the branches, so such a request
		// returns a null forward.
		ActionForward result = null;

		// The model is created before the try so that the finally block can always reach it.
		try {

			// 要求を判断
			String requestedAction = tableviwerForm.getRequestedAction();

			// 要求が指定されていない場合は初期処理を行う
			if ((requestedAction == null)
				|| (requestedAction.equals(""))) {

				// An absent or empty action is handled exactly like an explicit "init".
				result = model.init(mapping, tableviwerForm, request, response);

			} else {

				// 以下、各機能処理
				// 遷移先はすべてTableviewerModelへ問い合わせる

				if (requestedAction.equals("search")) {

					result = model.search(mapping, tableviwerForm, request, response);

				} else if (requestedAction.equals("config")) {

					result = model.config(mapping, tableviwerForm, request, response);

				} else if (requestedAction.equals("init")) {

					result = model.init(mapping, tableviwerForm, request, response);

				}

			}
			//コンテントタイプ(MS932)の設定
			response.setContentType("text/html;charset=MS932");

			// The MS932 content type is set only on this success path. The catch below instead
			// stores the exception under jsp/errorinfo and wraps its class, text and message in an
			// UnsupportedOperationException.
			return result;

		} catch (Exception e) {

			// 異常遷移先にするのに必要な情報をセット
			request.setAttribute("jsp/errorinfo", e);

			// 異常のスロー
			throw new java.lang.UnsupportedOperationException(e.getClass() + " " + e.toString() + " " + e.getMessage());

		} finally {

			// モデルクラスのコネクション切断
			try {
				// finalize declares Throwable. An Exception from it is rethrown and replaces both
				// the returned forward and any exception already in flight. Any other Throwable is
				// only printed.
				model.finalize();
			} catch (Exception e) {
				throw e;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
