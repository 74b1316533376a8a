package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.mail.Address;
import com.lantato.tvc.core.util.mail.DeliveryException;
import com.lantato.tvc.core.util.mail.MailMessage;
import com.lantato.tvc.core.util.mail.MailMessageFactory;
import com.lantato.tvc.core.util.mail.MessageText;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Small helper action to send a test message.
 */
public class TestSendMailAction extends PrivilegedUserAction
{
    /**
     * This counter gives each test mail a running number in its subject, shared across all
     * instances. It starts at 1 because of the pre-increment below.
     */
    private static volatile int counter = 0;
    
    /**
     * Constructs a TestSendMailAction instance.
     */
    public TestSendMailAction()
    {
    }

    /**
     * {@inheritDoc}
     * @see com.lantato.tvc.core.actions.admin.PrivilegedUserAction#performPrivileged(com.lantato.tvc.struts.action.ActionMapping, com.lantato.tvc.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected ActionForward performPrivileged(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        // Each value is also stored as a request attribute with the same name, so the "dialog"
        // page can fill its form with the values in use.
        String smtpHost = getAndSet(req, "smtpHost", 
            MailMessageFactory.getInstance().newMessage().getSmtpHost());
        // The port defaults to 25 when no port parameter is given.
        int smtpPort = getAndSet(req, "smtpPort", 25);
        String sender = getAndSet(req, "sender", PersonInfo.getInstance().getEmail());
        String recipient = getAndSet(req, "recipient", PersonInfo.getInstance().getEmail());
        
        // A plain-text message is sent unless the plain parameter says otherwise.
        boolean plain = getAndSet(req, "plain", true);
        
        // Mail is sent only when fromForm is true. Otherwise the dialog is just shown with its
        // defaults.
        if (RequestUtils.getParameterAsBoolean(req, "fromForm", false)) {
            try {
                testSend(smtpHost, smtpPort, sender, recipient, plain);
            }
            catch (TVCException t) {
                // A delivery failure is shown as a global error on the dialog instead of
                // propagating.
                saveGlobalError(req, asActionError(t));
            }
        }
        return findForwardOrTargetPage(req, mapping, "dialog");
    }

    /**
     * Reads a boolean request parameter and stores it as a request attribute.
     * @param req
     * @param param
     * @param defaultValue
     * @return the parameter value, or the default value
     */
    private boolean getAndSet(
        HttpServletRequest req, 
        String param, 
        boolean defaultValue)
    {
        boolean value = RequestUtils.getParameterAsBoolean(req, param, defaultValue);
        req.setAttribute(param, value);
        return value;
    }
    
    /**
     * Reads an integer request parameter and stores it as a request attribute.
     * @param req
     * @param param
     * @param defaultValue
     * @return the parameter value, or the default value
     */
    private int getAndSet(
        HttpServletRequest req, 
        String param, 
        int defaultValue)
    {
        int value = RequestUtils.getParameterAsInteger(req, param, defaultValue);
        req.setAttribute(param, value);
        return value;
    }
    
    /**
     * Reads a string request parameter and stores it as a request attribute.
     * @param req
     * @param param
     * @param defaultValue
     * @return the parameter value, or the default value if blank
     */
    private String getAndSet(
        HttpServletRequest req,
        String param, 
        String defaultValue)
    {
        String value = RequestUtils.getParameter(req, param);
        // Blank values fall back to the default just like missing ones, so a field the user
        // cleared still gets a usable value.
        if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            value = defaultValue;
        }
        req.setAttribute(param, value);
        return value;
    }
    
    /**
     * Sends a test mail.
     * @param smtpHost
     * @param port
     * @param sender
     * @param recipient
     * @param plainMessage
     * @throws TVCException
     */
    private static void testSend(
        String smtpHost,
        int port,
        String sender, 
        String recipient, 
        boolean plainMessage) throws TVCException
    {
        // This repeats the defaulting done by getAndSet, in case the default e-mail itself was
        // blank.
        if (StringUtils.isOnlyWhitespaceOrEmpty(recipient)) {
            recipient = PersonInfo.getInstance().getEmail();
        }
        if (StringUtils.isOnlyWhitespaceOrEmpty(sender)) {
            sender = PersonInfo.getInstance().getEmail();
        }
        MailMessage mm = MailMessageFactory.getInstance().newMessage();
        // A blank host leaves the message factory's own SMTP host in place.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(smtpHost)) {
            mm.setSmtpHost(smtpHost);            
        }
        mm.setSmtpPort(port);
        mm.setFromAddress(new Address(sender));
        mm.addToAddress(new Address(recipient));
        // The pre-increment numbers subjects 1, 2, 3 and so on.
        mm.setSubject(String.format("Test mail %d", ++counter));
        
        MessageText mt = plainMessage ? 
            MessageText.plainTextMessage("Test Mail...") : 
            MessageText.htmlMessage("<b>Test Mail...</b>");
        // Sample text is added before the message text is attached to the mail.
        addText(mt);
        mm.addMessage(mt);
        
        try {
            mm.send();
        }
        catch (DeliveryException e) {
            throw new TVCException(e);
        }
    }
    
    /**
     * Adds sample characters to the message text.
     * @param mt
     */
    private static void addText(MessageText mt) {
        mt.addNewLine();
        mt.addNewLine();
        // The letters are sent one character at a time, first as they are and then upper-cased
        // below.
        String chars = "abcdefghijklmnopqrstuvwxyz\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
        for (char ch : chars.toCharArray()) {
            mt.addText(Character.toString(ch));
        }
        mt.addNewLine();
        for (char ch : chars.toCharArray()) {
            mt.addText(Character.toString(Character.toUpperCase(ch)));
        }
        mt.addNewLine();
        for (char ch : "0123456789".toCharArray()) {
            mt.addText(Character.toString(ch));
        }
        // HTML markup is added only to HTML messages, so plain mails never contain tags.
        if (mt.isTypeHtml()) {
            mt.addText("<p>Testing <b>HTML</b> <i>formatting</i></p>");
        }
    }
}
