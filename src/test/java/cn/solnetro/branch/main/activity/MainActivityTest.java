package cn.solnetro.branch.main.activity;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.solnetro.branch.R;
import cn.solnetro.branch.enquiry.fragment.EnquiryTabFragment;
import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.main.home.HomeFragment;
import cn.solnetro.branch.message.fragment.MessageTabFragment;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertTrue;

/** The older home (bottom bar) and the enquiry wrapper stay screens of the build. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void olderHomeSwitchesItsTabsAndEnquiriesShowTheirTabs() throws Exception {
        SignedInBroker.signedIn(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> content(home) instanceof HomeFragment);
        home.switchTab(1);
        waitFor(() -> content(home) instanceof MessageTabFragment);

        EnquiryActivity enquiries = Robolectric.buildActivity(EnquiryActivity.class).setup().get();
        waitFor(() -> enquiries.getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof EnquiryTabFragment);
        assertTrue(enquiries.findViewById(R.id.fl_main_bottom).getVisibility() != android.view.View.VISIBLE);
    }

    private static Fragment content(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
    }
}
