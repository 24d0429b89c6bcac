/*
 * Runs the account-and-password login screen. loginBtnClick takes the clicked view and does one of
 * four things: toggles password visibility, toggles the agreement checkbox, opens a policy page,
 * or calls submitLogin. submitLogin checks the account, then the password, then the agreement, and
 * only then calls doLogin. doLogin posts a form to api/dologin with the encoded password. On code
 * 200 it saves the user, posts a UserEvent, may open VipActivity, and finishes with RESULT_OK. The
 * static wrappers let the anonymous callbacks reach private state and inherited methods of the
 * activity.
 */
package com.welviren.tiaoselr.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.activity.PrivacyActivity;
import com.welviren.tiaoselr.base.BaseActivity;
import com.welviren.tiaoselr.util.PasswordCipher;
import com.welviren.tiaoselr.account.UserManager;
import com.welviren.tiaoselr.loginAndVip.model.ApiModel;
import com.welviren.tiaoselr.loginAndVip.model.User;
import com.welviren.tiaoselr.loginAndVip.model.UserEvent;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;

public final class LoginActivity extends BaseActivity {
   /**
    * Set from the "isBuy" intent extra in init and false when the extra is missing; when true, a
    * successful login by a user whose isVip is 0 also starts VipActivity.
    */
   private boolean buyMode;
   private HashMap viewCache;

   public static final void hideLoading(LoginActivity activity) {
      activity.dismissLoading();
   }

   public static final boolean isBuyMode(LoginActivity activity) {
      return activity.buyMode;
   }

   public static final void showTip(LoginActivity activity, View view, String message) {
      activity.showErrorTip(view, message);
   }

   private final void submitLogin() {
      EditText accountInput = (EditText)this.findCachedView(R.id.et_account);
      final String account = accountInput.getText().toString();
      LinearLayout tipAnchor;
      String tip;
      // The checks stop at the first failure, and every tip is anchored to agreeLayout, so only
      // one problem is reported at a time. "Empty" means a length of 0, so input made only of
      // spaces passes.
      if (account.length() == 0) {
         tipAnchor = (LinearLayout)this.findCachedView(R.id.agreeLayout);
         tip = "请输入账号";
      } else {
         EditText passwordInput = (EditText)this.findCachedView(R.id.et_password);
         String password = passwordInput.getText().toString();
         if (password.length() == 0) {
            tipAnchor = (LinearLayout)this.findCachedView(R.id.agreeLayout);
            tip = "请输入密码";
         } else {
            ImageView agree = (ImageView)this.findCachedView(R.id.agree);
            // Only the selected state counts as agreement; loginBtnClick flips it each time
            // agreeLayout is tapped.
            if (agree.isSelected()) {
               this.doLogin(account, password);
               return;
            }

            tipAnchor = (LinearLayout)this.findCachedView(R.id.agreeLayout);
            tip = "请阅读并勾选用户协议";
         }
      }

      this.showErrorTip(tipAnchor, tip);
   }

   private final void doLogin(String account, String password) {
      this.showLoading("正在登录...");
      // The encoded value is kept in a final local so the success callback can store it on the
      // user in place of the plain password.
      final String encodedPassword = PasswordCipher.encode(password);
      RxHttp request = RxHttp.postForm("api/dologin");
      request.add("appid", "YOUR_APP_ID");
      request.add("username", account);
      request.add("pwd", encodedPassword);
      // RxLife.toMain delivers the result on the main thread and ties the subscription to this
      // activity's lifecycle, so the UI calls inside the callbacks run there.
      request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
         @Override
         public final void accept(ApiModel model) {
            LoginActivity.hideLoading(LoginActivity.this);
            // Any code other than 200 counts as a failure. For example, a code of 500 with an
            // empty msg shows the generic network tip, while a non-empty msg is shown as it is.
            if (model.getCode() == 200) {
               Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
               User user = model.getObj();
               user.setPassword(encodedPassword);
               UserManager.getInstance().saveUser(user);
               // The event is posted after saveUser, so the new user is already stored when it
               // goes out.
               org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
               if (LoginActivity.isBuyMode(LoginActivity.this) && user.getIsVip() == 0) {
                  LoginActivity.this.startActivity(new android.content.Intent(LoginActivity.this, VipActivity.class));
               }

               // This RESULT_OK is the inherited Activity constant (-1), not
               // PickerMediaParameter.RESULT_OK.
               LoginActivity.this.setResult(RESULT_OK);
               LoginActivity.this.finish();
            } else if (TextUtils.isEmpty(model.getMsg())) {
               LoginActivity activity = LoginActivity.this;
               LoginActivity.showTip(activity, activity.findCachedView(R.id.agreeLayout), "网络异常，请重试！");
            } else {
               LoginActivity activity = LoginActivity.this;
               LoginActivity.showTip(activity, activity.findCachedView(R.id.agreeLayout), model.getMsg());
            }
         }
      }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
         @Override
         public final void accept(Throwable error) {
            // Request or parsing errors land here: the loading indicator is hidden and a fixed
            // failure tip is shown, with no server message.
            LoginActivity.hideLoading(LoginActivity.this);
            LoginActivity activity = LoginActivity.this;
            LoginActivity.showTip(activity, activity.findCachedView(R.id.agreeLayout), "登录失败");
         }
      });
   }

   @Override
   protected int getContentViewId() {
      return R.layout.login_activity_login;
   }

   @Override
   protected void init() {
      int topBarId = R.id.topBar;
      ((QMUITopBarLayout)this.findCachedView(topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            LoginActivity.this.finish();
         }
      });
      ((QMUITopBarLayout)this.findCachedView(topBarId)).setBackgroundAlpha(0);
      this.buyMode = this.getIntent().getBooleanExtra("isBuy", false);
   }

   @Override
   protected boolean hasLightStatusBar() {
      return true;
   }

   // Looks a view up once and keeps it by id for later calls.
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // This works the same way as the cache in FeedbackActivity: a stored null reads back as
      // null, so a missing view is looked up again on every call.
      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public final void loginBtnClick(View v) {
      int passwordOpId = R.id.passwordOp;
      // Each branch compares the clicked view by identity with a cached view, so a view that
      // matches none of these ids does nothing.
      if (v == this.findCachedView(passwordOpId)) {
         ImageButton passwordOp = (QMUIAlphaImageButton)this.findCachedView(passwordOpId);
         passwordOp.setSelected(!passwordOp.isSelected());
         EditText passwordInput;
         // Selected means the password is visible: HideReturnsTransformationMethod shows plain
         // text, while PasswordTransformationMethod masks it.
         if (passwordOp.isSelected()) {
            ((QMUIAlphaImageButton)this.findCachedView(passwordOpId)).setImageResource(R.mipmap.login_password_show);
            passwordInput = (EditText)this.findCachedView(R.id.et_password);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
         } else {
            ((QMUIAlphaImageButton)this.findCachedView(passwordOpId)).setImageResource(R.mipmap.login_password_hide);
            passwordInput = (EditText)this.findCachedView(R.id.et_password);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
         }

         // The cursor is placed after the last character, so typing continues at the end after the
         // switch.
         int passwordInputId = R.id.et_password;
         ((EditText)this.findCachedView(passwordInputId)).setSelection(((EditText)this.findCachedView(passwordInputId)).length());
      } else if (v == this.findCachedView(R.id.login)) {
         this.submitLogin();
      } else if (v == this.findCachedView(R.id.agreeLayout)) {
         ImageView agree = (ImageView)this.findCachedView(R.id.agree);
         agree.setSelected(!agree.isSelected());
         // The icon follows the new selected state, which submitLogin reads as the user's
         // agreement.
         boolean checked = agree.isSelected();
         ((ImageView)this.findCachedView(R.id.agree)).setImageResource(checked ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
      } else if (v == this.findCachedView(R.id.privacyPolicy)) {
         PrivacyActivity.Companion.start(this, 0);
      } else if (v == this.findCachedView(R.id.userAgreement)) {
         PrivacyActivity.Companion.start(this, 1);
      }

   }
}
