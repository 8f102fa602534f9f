/*
 * Sends a plain-text mail through MultiMailsender. It fills a MultiMailSenderInfo with a fixed
 * SMTP host, port 25 and login, adds the caller's from address, title and content, and then sends
 * it to the given addresses.
 */
package cn.melnotec.app.utils;

import cn.melnotec.app.mail.MultiMailsender;

/**
 * 错误信息发送邮件工具类
 */
public class SendEmailUtil {

	public static void sendMail(String title,String from,String[] receiveAddress,String content) {
		// 这个类主要是设置邮件
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
		
		// 邮件服务器及端口
		mailInfo.setMailServerHost("smtp.qq.com");
		mailInfo.setMailServerPort("25");
		mailInfo.setValidate(true);
		mailInfo.setUserName("reports@mail.example");
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码
		mailInfo.setFromAddress(from);
		mailInfo.setToAddress("reports@mail.example");// 他的邮箱地址
		mailInfo.setSubject(title);
		mailInfo.setContent(content);
		
		String[] receiver = receiveAddress;
		// The same array is set as both the receiver list and the CC list, so each address appears
		// in both.
		String[] cc = receiver;// 抄送人地址
		mailInfo.setReceivers(receiver);
		mailInfo.setCcs(cc);
		
		
		MultiMailsender sms = new MultiMailsender();
		sms.sendTextMail(mailInfo);

	}
}
