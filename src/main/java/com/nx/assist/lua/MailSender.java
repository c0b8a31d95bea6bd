/*
 * Builds an SMTP mail with an HTML body, can add file attachments, and sends it on an AsyncTask so
 * the network work runs off the calling thread. Each public method follows the same order.
 * createMessage sets up the session, the addresses and a multipart body, the attach helpers append
 * parts to that multipart, and then a MailSendTask sends it. One shared instance is created lazily
 * by the holder class on the first getInstance call.
 */
package com.nx.assist.lua;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {
    /**
     * The JVM initializes this nested class only when getInstance first uses it, which creates the
     * instance lazily and thread-safely without locking.
     */
    private static class SingletonHolder {
        private static MailSender instance = new MailSender();
    }

    public static MailSender getInstance() {
        return SingletonHolder.instance;
    }

    private MailSender(){}

    public void sendMail(String UserName, String UserPass,
                         String FriendAddr, String Host,
                         boolean bDebug,
                         String Title, String Content,
                         IOnMailResult result){
        MimeMessage mail = this.createMessage(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content);
        // execute only queues the task, so this method returns before the mail is sent.
        new MailSendTask(mail, result).execute();
    }

    public void sendMailWithFile(String UserName, String UserPass,
                                 String FriendAddr, String Host,
                                 boolean bDebug,
                                 String Title, String Content,
                                 String File,
                                 IOnMailResult result){
        MimeMessage mail = this.createMessage(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content);
        this.attachFile(mail, File);
        new MailSendTask(mail, result).execute();
    }

    public void sendMailWithMultiFile(String UserName, String UserPass,
                                      String FriendAddr, String Host,
                                      boolean bDebug,
                                      String Title, String Content,
                                      List<String> Files,
                                      IOnMailResult result){
        MimeMessage mail = this.createMessage(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content);
        this.attachFiles(mail, Files);
        new MailSendTask(mail, result).execute();
    }

    //创建邮件
    private MimeMessage createMessage(String UserName, String UserPass, String FriendAddr, String Host, boolean bDebug, String Title, String Content)  {
        // The system properties act only as defaults, so the host, auth and debug keys set next
        // override them without changing the global properties.
        Properties props = new Properties(System.getProperties());
        props.put("mail.smtp.host", Host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.debug", String.valueOf(bDebug));
        Authenticator authenticator = new MailAuthenticator(this, UserName, UserPass);
        // Builds a new session for every message, tied to an authenticator made from the given
        // user name and password.
        Session ss = Session.getInstance(props, authenticator);
        MimeMessage mm = new MimeMessage(ss);

        try {
            // UserName is also the sender address, so it must parse as a mail address. A parse
            // failure goes to the catch below and the message is returned only partly filled.
            mm.setFrom(new InternetAddress(UserName));
            InternetAddress[] address = {new InternetAddress(FriendAddr)};
            mm.setRecipients(Message.RecipientType.TO, address);
            mm.setSubject(Title);
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContent(Content, "text/html;charset=utf8");
            // Putting the body in a multipart lets the attach helpers add files later without
            // rebuilding the message.
            MimeMultipart multipart = new MimeMultipart();
            multipart.addBodyPart(bodyPart);
            mm.setContent(multipart);
            mm.setSentDate(new Date());
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return mm;
    }

    //添加附件
    private void attachFile(MimeMessage mm, String file){
        try{
            // getContent returns the multipart set in createMessage, so a part added here changes
            // the message itself. This means attachFile must run after createMessage.
            Multipart mp = (Multipart) mm.getContent();
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.attachFile(file);
            mp.addBodyPart(mbp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    //添加多个附件
    private void attachFiles(MimeMessage mm, List<String> files){
        try{
            Multipart mp = (Multipart) mm.getContent();
            // An unreadable file ends the loop at that point. Earlier files stay attached, later
            // ones are skipped, and the message is still sent.
            for(String file : files) {
                MimeBodyPart mbp = new MimeBodyPart();
                mbp.attachFile(file);
                mp.addBodyPart(mbp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so each task holds a reference to the MailSender instance.
     */
    class MailSendTask extends AsyncTask<Void, Void, Boolean> {
        private IOnMailResult listener = null;
        private MimeMessage message;

        public MailSendTask(MimeMessage message, IOnMailResult result){
            this.message = message;
            this.listener = result;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Transport.send(message);
                if(listener != null)
                    listener.onSuccess();
                return true;
            }catch (MessagingException ex) {
                ex.printStackTrace();
                if(listener != null)
                    listener.onFailed(ex.toString());
                return false;
            }
        }

    }

}
