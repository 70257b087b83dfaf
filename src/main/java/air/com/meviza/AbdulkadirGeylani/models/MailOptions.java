/*
 * Fluent holder for an email's recipient, subject, body and attachment path, where each chained
 * method sets one field and returns the same instance.
 */
package air.com.meviza.AbdulkadirGeylani.models;

public class MailOptions {

    private String to;
    private String subject;
    private String message;
    private String attachment;

    /**
     * Only the message is set up front; to, subject and attachment stay null until their methods
     * are called.
     */
    public MailOptions(String message) {
        this.message = message;
    }

    public MailOptions attachment(String attachment) {

        this.attachment = attachment;
        return this;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }

    /**
     * Overwrites the message on this same object rather than making a copy.
     */
    public MailOptions message(String message) {

        this.message = message;
        return this;
    }

    public MailOptions subject(String subject) {

        this.subject = subject;
        return this;
    }

    public MailOptions to(String to) {

        this.to = to;
        return this;
    }
}
