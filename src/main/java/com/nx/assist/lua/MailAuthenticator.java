/*
 * Gives JavaMail the user name and password fixed at construction each time a session asks for
 * authentication, and keeps the MailSender it was created for.
 */
package com.nx.assist.lua;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class MailAuthenticator extends Authenticator {
    final String user;
    final String password;
    final MailSender sender;

    MailAuthenticator(MailSender sender, String user, String password) {
        this.sender = sender;
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
