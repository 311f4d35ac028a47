package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email_query;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email_query;
import com.fenletro.cloud.custom.view.AccountEditView;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.standin.StandInCloud;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Register, try the demo account, change the account's passwords and e-mail. */
public class AccountJobsTest extends StandInTest {
	/** Signs in on the sign-in screen: accepted (the screen closes, signed in) or refused. */
	private void signIn(McldActivitySignIn s, String pass, boolean accepted) throws Exception {
		type(s, R.id.edittext_password, pass);
		click(s, R.id.button_sign_in);
		String wrong = s.getString(R.string.mcs_invalid_password);
		assertTrue(waitFor(() -> accepted ? s.isFinishing() : says(s.getWindow().getDecorView(), wrong), WAIT));
		assertEquals(accepted, app.isLogin);
	}

	/** The launcher, signed in as alice from the saved credentials. */
	@Override
	protected FragmentManageActivity signedIn() throws Exception {
		saveCredentials();
		FragmentManageActivity fma = start();
		assertTrue(waitFor(() -> app.isLogin, WAIT));
		return fma;
	}

	/** Taps the Me tab's entry with the label. */
	private static void mine(FragmentManageActivity fma, int label) {
		click(fma, R.id.layout_mine);
		GridView grid = fma.findViewById(R.id.mine_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.option_text);
			if (text != null && fma.getString(label).contentEquals(text.getText())) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + fma.getString(label));
	}

	@Test
	public void registerThenSignIn() throws Exception {
		FragmentManageActivity fma = Robolectric.buildActivity(FragmentManageActivity.class).setup().get();
		click(fma, R.id.register_wizard_layout);
		McldActivityRegist reg = next(fma, McldActivityRegist.class);
		((AccountEditView) reg.findViewById(R.id.edittext_user)).getTextControl().setText("newuser1");
		((AccountEditView) reg.findViewById(R.id.edittext_pass)).getTextControl().setText("new-pass-1");
		((AccountEditView) reg.findViewById(R.id.edittext_pass2)).getTextControl().setText("new-pass-1");
		click(reg, R.id.checkbox_privacy_terms_accept);
		click(reg, R.id.button_signup);
		McldActivityRegistSuccess done = next(reg, McldActivityRegistSuccess.class);
		click(done, R.id.register_success_login);
		McldActivitySignIn s = next(done, McldActivitySignIn.class);
		assertEquals("newuser1", ((TextView) s.findViewById(R.id.edittext_user)).getText().toString());
		signIn(s, "new-pass-1", true);
		assertEquals("newuser1", app.userName);
	}

	@Test
	public void tryTheDemoAccount() throws Exception {
		FragmentManageActivity fma = Robolectric.buildActivity(FragmentManageActivity.class).setup().get();
		assertTrue(waitFor(() -> fma.findViewById(R.id.try_btn).isShown(), WAIT));
		click(fma, R.id.try_btn);
		McldActivityTryIt tryIt = next(fma, McldActivityTryIt.class);
		GridView grid = ((PullToRefreshGridView) tryIt.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(waitFor(() -> {
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				GridItemDev item = (GridItemDev) grid.getAdapter().getItem(i);
				if (item.dev != null && "Demo camera".equals(item.dev.name)) {
					return true;
				}
			}
			return false;
		}, WAIT));
	}

	@Test
	public void accountPasswordEmailAndGuestPassword() throws Exception {
		FragmentManageActivity fma = signedIn();
		// e-mail binding: the cloud now holds the address
		mine(fma, R.string.mcs_bind_email);
		McldActivityBindEmail bind = next(fma, McldActivityBindEmail.class);
		type(bind, R.id.edittext_email, "alice@mail.test");
		click(bind, R.id.button_ok);
		assertTrue(waitFor(bind::isFinishing, WAIT));
		mcld_ctx_bind_email_query q = new mcld_ctx_bind_email_query();
		q.user = StandInCloud.USER;
		assertEquals("alice@mail.test",
				((mcld_ret_bind_email_query) ask(h -> { q.handler = h; app.mAgent.bind_email_query(q); })).email);

		// guest password, authorised by the admin password: a guest signs in with it (below)
		mine(fma, R.string.mcs_user_guest_password);
		McldActivityGuestPwd guest = next(fma, McldActivityGuestPwd.class);
		type(guest, R.id.edittext_old_password, StandInCloud.PASS);
		type(guest, R.id.edittext_new_password, "guest-pass-1");
		type(guest, R.id.edittext_confirm_password, "guest-pass-1");
		click(guest, R.id.button_ok);
		assertTrue(waitFor(guest::isFinishing, WAIT));
		assertTrue(app.isLogin);

		// admin password: signed out, the old password is refused and the new one signs in
		mine(fma, R.string.mcs_user_admin_password);
		McldActivityModiyUserPwd pwd = next(fma, McldActivityModiyUserPwd.class);
		type(pwd, R.id.edittext_old_password, StandInCloud.PASS);
		type(pwd, R.id.edittext_new_password, "alice-pass-2");
		type(pwd, R.id.edittext_confirm_password, "alice-pass-2");
		click(pwd, R.id.button_ok);
		McldActivitySignIn s = next(pwd, McldActivitySignIn.class);
		assertEquals(StandInCloud.USER, ((TextView) s.findViewById(R.id.edittext_user)).getText().toString());
		signIn(s, StandInCloud.PASS, false);
		signIn(s, "alice-pass-2", true);
		assertTrue(agentSignIn(StandInCloud.USER, "guest-pass-1"));
	}
}
