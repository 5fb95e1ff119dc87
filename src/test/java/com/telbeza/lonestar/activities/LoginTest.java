/*
 * Exercises the login screen against the local vendor server. The rule starts the server for each
 * test, the activity is built per test instance, and helpers type into fields and click buttons,
 * then poll the main looper until the server's reply shows as a dialog message. Covers a failed
 * and then a successful sign-in that links the account, plus the reset-password, show-password,
 * register, support and close controls.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final VendorServer server = new VendorServer();

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity. This
     * initializer runs at construction, before the rule's `before()` starts the server and
     * publishes its URL.
     */
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    /** Clicks the button and waits for the server's answer to show in a message dialog. */
    private boolean answers(int button, String message) throws InterruptedException {
        login.findViewById(button).performClick();
        // Polls for up to 10 s and succeeds only when the latest dialog is showing with exactly
        // the given message text. An older dialog with other text does not count.
        return VendorServer.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView shown = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return dialog.isShowing() && shown != null && message.equals(shown.getText().toString());
        });
    }

    @Test
    public void signsInWithEmailAndPassword() throws Exception {
        String id = server.registerAnn();
        type(R.id.txt_login_email, "Ann@Example.com");
        type(R.id.txt_login_password, "wrong");
        // The email is typed in mixed case on purpose: the successful sign-in below expects the
        // stored user name in lower case.
        assertTrue(answers(R.id.btn_login_loginpage, "The email or password is incorrect."));

        type(R.id.txt_login_password, "secret");
        login.findViewById(R.id.btn_login_loginpage).performClick();
        assertTrue(VendorServer.await(login::isFinishing));
        // Success finishes the screen with result code 7 and an `account_link_action` of "link"
        // for the caller. The stored id must equal the one the server issued when the customer was
        // registered.
        assertEquals(7, shadowOf(login).getResultCode());
        assertEquals("link", shadowOf(login).getResultIntent().getStringExtra("account_link_action"));
        assertTrue(PrefUtils.isSkyscapeAccountLinked());
        assertEquals(id, PrefUtils.getSkyscapeCustomerId());
        assertEquals("ann@example.com", PrefUtils.getSkyscapeUserName());
        assertEquals("Nurse", PrefUtils.getCustomerProfession());
    }

    @Test
    public void resetPasswordShowPasswordRegisterSupportAndClose() throws Exception {
        server.registerAnn();
        type(R.id.txt_login_email, "ann@example.com");
        assertTrue(answers(R.id.btn_reset_password, "A link to reset your password was sent to ann@example.com."));

        EditText password = login.findViewById(R.id.txt_login_password);
        login.findViewById(R.id.img_password_visibility).performClick();
        // The visibility icon toggles the field: a null transformation shows plain text, and a
        // second tap restores `PasswordTransformationMethod`.
        assertNull(password.getTransformationMethod());
        login.findViewById(R.id.img_password_visibility).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        ShadowActivity shadow = shadowOf(login);
        login.findViewById(R.id.btn_register_loginpage).performClick();
        ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
        assertEquals(RegistrationVoucher.class.getName(), register.intent.getComponent().getClassName());
        // Registration is started for a result with request code 7; `VoucherRegistrationTest`
        // completes that round trip.
        assertEquals(7, register.requestCode);

        login.findViewById(R.id.btn_contact_support).performClick();
        // The support screen receives its header text under the "contact_support" extra.
        assertEquals("Contact Support", shadow.getNextStartedActivity().getStringExtra("contact_support"));

        login.findViewById(R.id.btn_close).performClick();
        assertTrue(login.isFinishing());
    }
}
