/*
 * The send button reads both fields, requires a non-blank message, and uses the app name as the
 * subject when that field is blank. The device information from AppUtils.buildShareInfo is added
 * after the message text. MailOptions holds the recipient, subject and body, which go into an
 * ACTION_SENDTO mailto intent opened through a chooser. A failure to start it shows a toast saying
 * there is no mail app.
 */
package app.bookchats;

import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.MailOptions;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.settings2.AppUtils;

/**
 * Subject and message to the app's contact address, sent through the user's mail app with the
 * device information appended.
 */
public class ContactFragment extends Fragment {

    /**
     * The fixed recipient, passed through MailOptions to EXTRA_EMAIL.
     */
    private static final String CONTACT_ADDRESS = "iletisim@content-host.example";

    private EditText subjectInput;
    private EditText messageInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact, container, false);
        subjectInput = root.findViewById(R.id.contactSubjectInput);
        messageInput = root.findViewById(R.id.contactMessageInput);
        root.findViewById(R.id.contactSendButton).setOnClickListener(v -> sendMessage());
        return root;
    }

    private void sendMessage() {
        String message = messageInput.getText().toString().trim();
        // The text is trimmed first, so a message of only spaces counts as empty and nothing is
        // sent.
        if (message.isEmpty()) {
            Toast.makeText(getActivity(), R.string.screens_contact_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        String subject = subjectInput.getText().toString().trim();
        if (subject.isEmpty())
            subject = getString(R.string.app_name);

        MailOptions mail = new MailOptions(message + AppUtils.buildShareInfo(getActivity()))
                .to(CONTACT_ADDRESS)
                .subject(subject);

        // A SENDTO intent with a mailto URI lets the chooser offer only apps that handle mail; the
        // recipient goes in as a one-element array in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mail.getMessage());
        try {
            // Any exception from starting the chooser is logged and shown to the user as a toast.
            startActivity(Intent.createChooser(intent, getString(R.string.screens_contact_send)));
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), R.string.screens_contact_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
