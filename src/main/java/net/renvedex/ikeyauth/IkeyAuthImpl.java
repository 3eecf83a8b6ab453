/*
 * Sends SOAP requests to an authentication endpoint and returns an integer result code from the
 * reply. Each public method puts its arguments into parallel name and value arrays and passes them
 * to soapBody. soapBody builds and posts the request to host with the configured timeouts and
 * returns the reply body. The caller looks for the response element by its prefixed node name and
 * reads its i32Ret child, returning -1 when none is found.
 */
package net.renvedex.ikeyauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

public class IkeyAuthImpl implements IkeyAuthInterfaces {

	private String host;
	/**
	 * Connect and read timeouts are in milliseconds and go to URLConnection, where 0 means no
	 * limit.
	 */
	private int connectTimeOut;
	private int readTimeOut;
	
	public IkeyAuthImpl(String host,int connectTimeOut,int readTimeOut) {
		this.host = host;
		this.connectTimeOut = connectTimeOut;
		this.readTimeOut = readTimeOut;
	}
	
	@Override
	public int ikeyAuth(int mui8AuthType,String msAuthName,String msAuthPasswd,
							String msChanllengeCode) throws Exception {
		
		// Names and values are paired by index in soapBody, so both arrays must keep the same
		// order and length.
		String[] k = new String[]{"mui8AuthType","msAuthName","msAuthPasswd","msChanllengeCode"};
		String[] v = new String[]{String.valueOf(mui8AuthType),msAuthName,msAuthPasswd,msChanllengeCode};
		
	    SOAPBody replyBody = soapBody("TtokenAuthReq", "m", "http://auth.vendor.example",k,v);
	    Iterator<SOAPElement> iterator = (Iterator) replyBody.getChildElements();
	    int ret = -1;
	    while (iterator.hasNext()) {
			SOAPElement element = iterator.next();
			// The match uses the prefixed node name, so the reply must use the ns3 prefix for this
			// element. Any other prefix leaves ret at -1.
			if ("ns3:TtokenAuthRes".equals(element.getNodeName())) {
				Iterator<SOAPElement> it = (Iterator) element.getChildElements();
				SOAPElement el = null;
				while (it.hasNext()) {
					el = it.next();
					if ("i32Ret".equals(el.getLocalName())) {
						// If there are several i32Ret children, the last one wins. A non-numeric
						// value throws NumberFormatException.
						ret = Integer.parseInt(el.getValue());
					}
				}
			}
		}
		return ret;	
	}

	@Override
	public int ikeyTokenVerifyTime(String msoperator, int mui8VerifyNameType,
			String msVerifyName, String msPasswd1, String msPasswd2) throws Exception {
		String[] k = new String[]{"mui8VerifyType","mui8VerifyNameType","msVerifyName","msPasswd1","msPasswd2","msoperator"};
		// The verify type is always sent as 1 and is not a parameter.
		String[] v = new String[]{String.valueOf(1),String.valueOf(mui8VerifyNameType),msVerifyName,msPasswd1,msPasswd2,msoperator};
		
	    SOAPBody replyBody = soapBody("TtokenVerifyTimeReq", "m", "http://auth.vendor.example",k,v);
	    Iterator<SOAPElement> iterator = (Iterator) replyBody.getChildElements();
	    int ret = -1;
	    while (iterator.hasNext()) {
			SOAPElement element = iterator.next();
			if ("ns3:TtokenVerifyTimeRes".equals(element.getNodeName())) {
				Iterator<SOAPElement> it = (Iterator) element.getChildElements();
				SOAPElement el = null;
				while (it.hasNext()) {
					el = it.next();
					if ("i32Ret".equals(el.getLocalName())) {
						ret = Integer.parseInt(el.getValue());
					}
				}
			}
		}
		return ret;
	}
	
	private SOAPBody soapBody(String localName,String prefix,String uri,String[] k,String[] v) throws UnsupportedOperationException, SOAPException, MalformedURLException{
		SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
	    SOAPConnection connection = soapConnFactory.createConnection();
	    MessageFactory messageFactory = MessageFactory.newInstance();
	    SOAPMessage message = messageFactory.createMessage();
	    // Object for message parts
	    SOAPPart soapPart = message.getSOAPPart();
	    SOAPEnvelope envelope = soapPart.getEnvelope();
	    SOAPBody body = envelope.getBody();
	    SOAPElement bodyElement = body.addChildElement(envelope.createName(localName, prefix, uri));
	    // The loop runs over k, so a shorter v throws ArrayIndexOutOfBoundsException.
	    for (int i = 0; i < k.length; i++) {
	    	SOAPElement field = bodyElement.addChildElement(k[i]);
	    	field.addTextNode(v[i]);
		}
	   
	    message.saveChanges();
	    // Handler that applies the configured connect and read timeouts
	    URL url = new URL(new URL(host), "", new URLStreamHandler() {
	        @Override
	        protected URLConnection openConnection(URL url) throws IOException {
	            // Rebuilding the URL from its string drops the custom handler, so the default
	            // handler opens the real connection instead of calling back into this method.
	            URL target = new URL(url.toString());
	            URLConnection connection = target.openConnection();
	            connection.setConnectTimeout(connectTimeOut);
	            connection.setReadTimeout(readTimeOut);
	            return (connection);
	        }
	    });

	    SOAPMessage reply = connection.call(message, url);
	    // The connection is closed only when call returns. If call throws, this line is never
	    // reached.
	    connection.close();
	    return reply.getSOAPBody();
	}


}
