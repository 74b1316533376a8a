/*
 * Sends the report as a serializable object message to a JMS queue or topic reached through JNDI.
 * process picks the destination from the settings. processQueue or processTopic then look up the
 * connection factory, open a non-transacted auto-acknowledge session, send one message and close
 * the connection. createObject builds the payload: a temp-file copy of the report paired with a
 * MessageInfo whose class a setting may choose, and on serialization the file's bytes travel
 * inline after the default fields.
 */
package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.io.IOUtils;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;
import com.lantato.tvc.reportgenerator.output.impl.jms.DefaultMessageInfo;
import com.lantato.tvc.reportgenerator.output.impl.jms.JMSMessage;
import com.lantato.tvc.reportgenerator.output.impl.jms.MessageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSHandler extends OutputHandlerBase {

  /**
   * Auto generated Serial Version ID
   */
  private static final long serialVersionUID = 1L;
  
  private static final Logger logger = Logger.getLogger(JMSHandler.class);
  
  private static final String QUEUE_CON_FAC = "javax.jms.QueueConnectionFactory";
  private static final String TOPIC_CON_FAC = "javax.jms.TopicConnectionFactory";
  private static final String JMS_QUEUE_PROPERTY = "jms.queue";
  private static final String JMS_TOPIC_PROPERTY = "jms.topic";
  private static final String JMS_MSGINFOCLASS_PROPERTY = "jms.messageInfo.class";
  
  private static Context jndi;

  /**
   * The context is created on first use and then shared by every handler instance; the field is
   * checked outside and again inside a lock on the class.
   */
  private static Context getJNDIContext() throws NamingException{
    if (jndi == null){
      synchronized (JMSHandler.class) {
        if (jndi == null){
          jndi = new InitialContext();
        }
      }
    }
    return jndi;
  }
  
  public JMSHandler() {
    super("jms", false);
  }

  
  /**
   * Always null, and initImpl sets no message, so this handler shows no UI text.
   */
  @Override
  public String getUIMessage(){
    return null;
  }
  
  @Override
  protected void initImpl(Report report){
    //No need to initiate anything.
  }
  
  /**
   * The queue setting wins when both are set; with neither, an IOException is thrown. Naming and
   * JMS failures are logged and rethrown as IOException carrying only the message text.
   */
  @Override
  public void process(OutputHandlerCtx ctx) throws IOException {
    ReportSettings s = ctx.getReport().getSettings();
    String queueName = s.getSetting(JMS_QUEUE_PROPERTY);
    String topicName = s.getSetting(JMS_TOPIC_PROPERTY);
    try {
      if (!StringUtils.isOnlyWhitespaceOrEmpty(queueName)) {
        processQueue(ctx, queueName);
      } else if (!StringUtils.isOnlyWhitespaceOrEmpty(topicName)) {
        processTopic(ctx, topicName);
      } else{
        throw new IOException("No queue or topic defined.");
      }
    } catch (NamingException ne){
      logger.error("Naming problems, check stack-trace", ne);
      throw new IOException(ne.getMessage());
    } catch (JMSException jmse){
      logger.error("Naming problems, check stack-trace", jmse);
      throw new IOException(jmse.getMessage());
    }
  }
  
  /**
   * The payload is built before the factory lookup, so the report is copied to a temp file even
   * when no topic factory is bound. A lookup result that is null or not a TopicConnectionFactory
   * ends in a NullPointerException.
   */
  protected void processTopic(OutputHandlerCtx ctx, String topicName) throws NamingException, JMSException, IOException{
    if (logger.isDebugEnabled()){
      logger.debug("About to process topic [topicName=" + topicName + "]");
    }
    Serializable object = this.createObject(ctx);
    Context jndiContext = getJNDIContext();
    Object obj = jndiContext.lookup(TOPIC_CON_FAC);
    if (obj != null && obj instanceof TopicConnectionFactory){
      TopicConnectionFactory factory = (TopicConnectionFactory)obj;
      TopicConnection conn = factory.createTopicConnection();
      TopicSession session = conn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      Topic topic = session.createTopic(topicName);
      try {
        TopicPublisher sender = session.createPublisher(topic);
        ObjectMessage objectMessage =  session.createObjectMessage();
        objectMessage.setObject(object);
        sender.publish(objectMessage);
      } finally {
        // Under the JMS API, closing the connection also closes its session and publisher. A close
        // failure is only logged, so it does not replace an exception from publish.
        try {
          conn.close();
        } catch (Exception e) {
          logger.warn("Problems occured when closing the connection", e);
        }
      }
    } else {
      throw new NullPointerException("No Factory Found ??");
    }
  }
  
  /**
   * Works like processTopic but for a queue, except that the payload is created only after the
   * session and queue exist, so no temp file is written when the factory is missing.
   */
  protected void processQueue(OutputHandlerCtx ctx, String queueName) throws NamingException, JMSException, IOException {
    Context jndiContext = getJNDIContext();
    Object obj = jndiContext.lookup(QUEUE_CON_FAC);
    if (obj != null && obj instanceof QueueConnectionFactory) {
      QueueConnectionFactory factory = (QueueConnectionFactory)obj;
      QueueConnection conn = factory.createQueueConnection();
      QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      Queue queue = session.createQueue(queueName);
      try {
        QueueSender sender = session.createSender(queue);
        ObjectMessage objectMessage =  session.createObjectMessage();
        objectMessage.setObject(createObject(ctx));
        sender.send(objectMessage);
      } finally {
        try {
          conn.close();
        } catch (Exception e) {
          logger.warn("Problems occured when closing the connection", e);
        }
      }
    } else {
      throw new NullPointerException("No Factory Found ??");
    }
  }
  
  /**
   * The class named by "jms.messageInfo.class" is used only when it loads and implements
   * MessageInfo; otherwise DefaultMessageInfo is used. Errors inside the try are logged, not
   * thrown. If newInstance fails, the wrapper gets a null MessageInfo, and if init fails, it gets
   * the uninitialized instance. Only writing the temp file can throw.
   */
  protected Serializable createObject(OutputHandlerCtx ctx) throws IOException {
    MessageInfo message = null;
    try {
      ReportSettings s = ctx.getReport().getSettings();
      String className = s.getSetting(JMS_MSGINFOCLASS_PROPERTY);
      Class<?> clazz = null;
      
      if (!StringUtils.isOnlyWhitespaceOrEmpty(className)){
        try {
          clazz = Class.forName(className);
          if (!MessageInfo.class.isAssignableFrom(clazz)){
            clazz = null;
          }
        } catch (Exception e) {
          logger.error(e ,e);
        }
      }
      
      if (clazz == null){
        clazz = DefaultMessageInfo.class;
      }
      message = (MessageInfo)clazz.newInstance();
      message.init(ctx);
    } catch (Exception e) {
      logger.error(e, e);
    }
    return new JMSMessageImpl(ctx, message);
  }
  
  private static class JMSMessageImpl implements JMSMessage{
    
    /**
     * Auto generated Serial Version ID
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Transient because writeObject sends the file's contents, not its path, and readObject
     * recreates a local temp file.
     */
    private transient File report;
    private final MessageInfo messageInfo;
    
    protected JMSMessageImpl(OutputHandlerCtx ctx, MessageInfo messageInfo) throws IOException{
      report = File.createTempFile("jmsdata",  ".jms", IOUtils.getUserTempDir());
      FileOutputStream out = new FileOutputStream(report);
      ctx.writeTo(out);
      out.close();
      this.messageInfo = messageInfo;
    }
    
    @Override
    public File getReport(){
      return report;
    }
    
    @Override
    public MessageInfo getMessageInfo(){
      return this.messageInfo;
    }
    
    /**
     * Reads in the order writeObject wrote: default fields, byte count, name prefix and suffix,
     * then exactly that many bytes into a fresh temp file. A count of zero leaves the new file
     * empty.
     */
    private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
      in.defaultReadObject();
      long fileLength = in.readLong();
      String prefix = (String)in.readObject();
      String suffix = (String)in.readObject();
      report = File.createTempFile(prefix, suffix);
      if (fileLength > 0){
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(report));
        com.lantato.tvc.core.io.IOUtils.copyStream(in, out, fileLength);
        out.close();
      }
    }
    
    /**
     * For a file named "jmsdata123.jms", the prefix sent is "jmsd" (the first four characters) and
     * the suffix is "jms" (everything after the first dot). When the file is missing, the length
     * is written as zero and no bytes follow.
     */
    private synchronized void writeObject(ObjectOutputStream out) throws IOException{
      out.defaultWriteObject();
      long fileLength = (report == null || !report.exists() ? 0 : report.length());
      out.writeLong(fileLength);
      out.writeObject(report.getName().substring(0, 4));
      out.writeObject(report.getName().substring(report.getName().indexOf('.') + 1));
      if (fileLength > 0){
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(report));
        com.lantato.tvc.core.io.IOUtils.copyStream(in, out);
        in.close();
      }
    }
    
    /**
     * Deletes the temp file when the object is garbage-collected, falling back to deletion at JVM
     * exit. Any error is swallowed so that super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
      try {
        if (report != null && report.exists()){
          if (!report.delete()){
            report.deleteOnExit();
          }
        }
      } catch (Throwable e){
        
      } finally {
        super.finalize();
      }
    }
  }
}
