/*
 * Checks the contact screen's send button under Robolectric: a blank message starts nothing and
 * shows the empty-message toast, while a filled one starts an intent whose wrapped mail carries
 * the subject, a single recipient and the message followed by the device name and OS release
 * lines.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.settings2.DeviceInfo;

import static org.junit.Assert.*;

public class ContactScreenTest extends AppTest {

    @Test
    public void theMailCarriesTheMessageAndTheDeviceInfoAnEmptyMessageIsRefused() {
        ContactActivity contact = open(ContactActivity.class, null);
        EditText message = contact.findViewById(R.id.contactMessageInput);
        // Only spaces: the screen must refuse text that is blank, not just text of length zero.
        message.setText("   ");
        tap(contact, contact.findViewById(R.id.contactSendButton));
        assertNull(nextStarted());
        assertEquals(app().getString(R.string.screens_contact_empty_message), ShadowToast.getTextOfLatestToast());

        ((EditText) contact.findViewById(R.id.contactSubjectInput)).setText("Soru");
        message.setText("Selamün aleyküm");
        tap(contact, contact.findViewById(R.id.contactSendButton));
        // The started intent wraps the mail in its EXTRA_INTENT extra, so the checks below read
        // the inner intent.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Soru", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Selamün aleyküm"));
        assertTrue(text.contains("Device : " + DeviceInfo.getDeviceName()));
        assertTrue(text.contains("OS Version : " + Build.VERSION.RELEASE));
    }
}
