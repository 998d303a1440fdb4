/*
 * Builds a modal loading dialog: it inflates the loading layout, starts the loading animation on
 * the layout's image button and puts the layout's inner LinearLayout into a dialog with the
 * loading_dialog style. The dialog is returned without being shown, so the caller must show it and
 * later dismiss it.
 */
package cn.talletec.attendance.time;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.talletec.attendance.R;

public class CreateDialog {
	public static Dialog createLoadingDialog(Context context, int stringId) {
		 
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_layout, null);
        //加载布局文件
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.lldialog_view);
        // loading_layout中的ImageButton
        ImageButton imageView = (ImageButton) v.findViewById(R.id.ivloading);
        // 加载动画
        Animation loadingAnimation = AnimationUtils
                .loadAnimation(context, R.anim.loading_animation);
        // 使用ImageButton显示动画
        loadingAnimation.setInterpolator(new LinearInterpolator());

        // With the linear interpolator set just above, the animation runs at a constant speed.
        imageView.startAnimation(loadingAnimation);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        WindowManager.LayoutParams lp=loadingDialog.getWindow().getAttributes();
        // The alpha applies to the whole dialog window, so the window and its content are drawn at
        // half opacity.
        lp.alpha=0.5f;
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // Only the inner LinearLayout found by id becomes the content, and it fills the dialog
        // window in both directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }
}
