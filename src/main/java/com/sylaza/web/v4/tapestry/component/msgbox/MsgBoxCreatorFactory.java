/*
 * Creates, once per class, the ITips handler used by MsgBox components. The class name comes from
 * the msgbox.action setting, with a default. If the name is empty, or the class cannot be loaded,
 * instantiated or cast, DefaultMsgBoxAction is used instead.
 */
package com.sylaza.web.v4.tapestry.component.msgbox;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.ITips;

import org.apache.log4j.Logger;

public class MsgBoxCreatorFactory
{

    private static final transient Logger log = Logger.getLogger(MsgBoxCreatorFactory.class);

    /**
     * volatile lets the double-checked lazy creation in getMsgBox publish a fully built handler to
     * other threads.
     */
    private static volatile ITips msgBox = null;

    private MsgBoxCreatorFactory()
    {

    }

    /**
     * 获取MsgBox动作处理对象，配置的类无法加载时使用DefaultMsgBoxAction
     * 
     * @return MsgBox动作处理对象
     */
    public static ITips getMsgBox()
    {
        if (msgBox == null)
        {

            synchronized (MsgBoxCreatorFactory.class)
            {

                // Checked again under the lock so that threads which waited do not create a second
                // handler.
                if (msgBox == null)
                {
                    String msgBoxClazz = GlobalCfg.getProperty("msgbox.action",
                            "com.valvalio.web.view.component.msgbox.impl.DefaultMsgBoxAction");
                    try
                    {
                        if ("".equals(msgBoxClazz) || msgBoxClazz == null)
                        {
                            throw new ClassNotFoundException("MsgBoxAction is empty");
                        }

                        Class clazz = MsgBoxCreatorFactory.class.getClassLoader().loadClass(
                                msgBoxClazz);
                        msgBox = (ITips) clazz.newInstance();
                    }
                    catch (Exception e)
                    {
                        // Any exception is swallowed and only logged at info level, and the chosen
                        // handler then stays fixed for the life of the class.
                        if (log.isInfoEnabled())
                        {
                            log.info("init MsgBoxAction [" + msgBoxClazz
                                    + "], use DefaultMsgBoxAction.");
                        }
                        msgBox = new DefaultMsgBoxAction();
                    }

                }
            }
        }
        return msgBox;
    }
}
