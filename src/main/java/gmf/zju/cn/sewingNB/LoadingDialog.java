/*
 * A progress dialog with its own layout that shows a single message. Touching outside closes it
 * only when touchClose is true. onCreate makes it non-cancelable, so the back key does not close
 * it.
 */
package gmf.zju.cn.sewingNB;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class LoadingDialog extends ProgressDialog {

	private TextView mTitleTv;
	private String mMessage;

	public LoadingDialog(Context context, String message, boolean touchClose) {
		super(context, R.style.Theme_Light_LoadingDialog);
		mMessage = message;
		setCanceledOnTouchOutside(touchClose);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_loading);
		mTitleTv = findViewById(R.id.tv_loading_dialog);
		mTitleTv.setText(mMessage);
		setCancelable(false);
		
		
	}

	public void setTitle(String title) {		
		mMessage = title;
		// Before onCreate has run, mTitleTv is null; the stored message is applied there instead.
		if (mTitleTv != null) // 未显示过时由onCreate设置
			mTitleTv.setText(mMessage);
	}

	public void showButtom() {
		
	}

}
