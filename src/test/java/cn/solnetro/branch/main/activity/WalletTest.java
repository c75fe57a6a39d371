package cn.solnetro.branch.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.solnetro.branch.R;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.pay.activity.GetCashSuccessActivity;
import stubs.server.routes.BranchMainRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, the bank card and the deposit of the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void walletShowsTheBalanceAndAllowsWithdrawal() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        BranchMainRoutes.credit(b.state, b.id(), "35.20");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);

        waitFor(() -> "￥35.20".equals(balance.getText().toString()));
        assertTrue(wallet.findViewById(R.id.tv_cash).isEnabled());
    }

    @Test
    public void bankCardIsBoundThroughTheEditDialog() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        // the unbound view shows from the start; the bind button works once the card is loaded
        waitFor(() -> cards.findViewById(R.id.tv_bind).hasOnClickListeners());

        cards.findViewById(R.id.tv_bind).performClick();
        waitFor(() -> cards.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
        DialogFragment dialog = (DialogFragment) cards.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.et_bank_name)).setText("示例银行");
        ((EditText) dialog.getView().findViewById(R.id.et_account_number)).setText("6222000011112222");
        dialog.getView().findViewById(R.id.tv_ok).performClick();

        final TextView card = (TextView) cards.findViewById(R.id.tv_card_id);
        waitFor(() -> card.getText().toString().endsWith("2222(示例银行)"));
        assertEquals("6222000011112222", b.broker.getString("accountNumber"));
        assertEquals("6222000011112222", JavaLoginInfo.get().getBroker().getAccountNumber());
    }

    @Test
    public void depositIsWithdrawnToARecord() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        b.broker.put("deposit", "500.00");
        MyPromiseMoneyActivity deposit = Robolectric.buildActivity(MyPromiseMoneyActivity.class).setup().get();
        final TextView cash = (TextView) deposit.findViewById(R.id.tv_cash);
        waitFor(cash::isEnabled);

        cash.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        assertEquals(GetCashSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("500.00", next[0].getStringExtra("amount"));
        assertEquals("0.00", b.broker.getString("deposit"));
    }
}
