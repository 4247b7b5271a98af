/*
 * Writes the opening HTML of a form bound to a server action, followed by a script block that sets
 * the form up in the browser. Each begin overload stores its per-call attributes in fields and
 * then calls renderFormTag. That method looks up the action definition, decides through
 * initFormBean whether the transaction context should be cleared, and then writes the <form>
 * element and the script. The fields and the request attribute "freeze-databus" are shared between
 * these steps, so initFormBean must run before rendering. The overload of prepareOriginalValue
 * that is called depends on whether a context already exists for the request.
 */
package cn.rensaza.plugin.web.velocity.tag;

import cn.rensaza.common.component.TxnConstants;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCust;
import cn.rensaza.common.context.vo.VoUser;
import cn.rensaza.common.web.channel.FreezeForm;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.util.ActionUtil;
import cn.rensaza.common.web.util.ErrorMessages;
import cn.rensaza.common.web.util.RequestUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <b>VelocityFormTool </b>是用于生成form表单的velocity tag tool工具.
 * <br>例如：
 *     <form name="fm" action="" ...... >
 *
 */
public class VelocityFormTool extends FreezeTagTool
{
    /**
     * 日志
     */
    protected static Logger log = TxnLogger.getLogger( VelocityFormTool.class.getName() );

    /**
     * 表单初始化标志，如果为1表示表单要进行初始化
     */
    private int initFlag = 0;

    /**
     * 表单提交的编码方式，缺省的为null。
     */
    private String enctype = null;

    /**
     * Form对应的Action
     */
    private String action = null;

    /**
     * 服务器动作定义
     */
    private ActionDefine actionDefine = null;

    /**
     * 流程编码
     */
    private String flowid = null;

    /**
     * Form对应的交易代码
     */
    protected String txnCode = null;

    /**
     * Form对应的交易名
     */
    private String txnName = null;

    /**
     * 此form是否可以重入
     */
    private boolean reentry = true;

    /**
     * Form Bean名称
     */
    private String beanName = null;

    /**
     * Form提交时调用的脚本
     */
    protected String onsubmit = null;

    /**
     * Form控件/<form>中附带的属性签名
     */
    private String property = null;


    /**
     * 无参的构造函数
     */
    public VelocityFormTool()
    {
    }

    /**
     * Form签名
     * @param action Form所对应的Action签名
     * @return 返回是签名
     */
    public String begin( String action )
    {
        // Each begin overload sets enctype, onsubmit and property together, so attributes from a
        // form rendered earlier by the same tool instance are not carried into this one.
        this.enctype = null;
        this.onsubmit = null;
        this.property = null;
        return this.renderFormTag( action );
    }

    /**
     * Form签名
     * @param action Form所对应的Action签名
     * @param onsubmit form签名
     * @return 返回是签名
     */
    public String begin( String action, String onsubmit )
    {
        this.enctype = null;
        this.onsubmit = onsubmit;
        this.property = null;
        return this.renderFormTag( action );
    }

    /**
     * Form签名，附带&lt;form&gt;中的属性
     * @param action Form所对应的Action签名
     * @param onsubmit Form提交时调用的脚本
     * @param property &lt;form&gt;中附带的属性
     * @return 返回是签名
     */
    public String begin( String action, String onsubmit, String property )
    {
        this.enctype = null;
        this.onsubmit = onsubmit;
        this.property = property;
        return this.renderFormTag( action );
    }

    /**
     * multipart/form-data编码的Form签名
     * @param action Form所对应的Action签名
     * @param onsubmit Form提交时调用的脚本
     * @return 返回是签名
     */
    public String beginMultipart( String action, String onsubmit )
    {
        this.onsubmit = onsubmit;
        this.property = null;
        // The multipart overloads differ from begin only in this enctype, which the browser needs
        // when the form uploads files.
        this.enctype = "multipart/form-data" ;
        return this.renderFormTag( action );
    }

    /**
     * multipart/form-data编码的Form签名
     * @param action Form所对应的Action签名
     * @param onsubmit Form提交时调用的脚本
     * @param property &lt;form&gt;中附带的属性
     * @return 返回是签名
     */
    public String beginMultipart( String action, String onsubmit, String property )
    {
        this.onsubmit = onsubmit;
        this.property = property;
        this.enctype = "multipart/form-data" ;
        return this.renderFormTag( action );
    }

    /**
     * multipart/form-data编码的Form签名
     * @param action Form所对应的Action签名
     * @return 返回是签名
     */
    public String beginMultipart( String action )
    {
        this.onsubmit = null;
        this.property = null;
        this.enctype = "multipart/form-data" ;
        return this.renderFormTag( action );
    }

    /**
     * Form结束签名
     * @return 返回&lt;/form&gt;
     */
    public String end()
    {
        // Only the closing tag is returned and no field is reset; the next begin call overwrites
        // what it needs.
        return "</form>";
    }

    /**
     * 生成Form开始标签及内部数据脚本
     * @param action Form所对应的Action签名
     * @return 返回拼装成功的标签数据
     */
    protected String renderFormTag( String action )
    {
        try
        {
            // A failed lookup is logged, and the form posts to the action without a definition:
            // the values of an earlier form are not kept.
            this.lookup( action );
        }
        catch( Exception e )
        {
            VelocityFormTool.log.error( "没有找到[" + action + "]对应的服务信息" );
            this.action = action ;
            this.txnCode = null ;
            this.txnName = null ;
            this.reentry = true ;
            this.beanName = null ;
            // Removing the form-name attribute stops a name published by an earlier successful
            // lookup from staying in the request for this form.
            this.request.removeAttribute( "cn.rensaza.common.web.util.FORM.NAME" );
        }
        // This must run before rendering, because renderFormStartElement and the original-value
        // overload that takes a DataBus both read the initFlag it sets.
        this.initFormBean();
        StringBuffer results = new StringBuffer();
        results.append( this.renderFormStartElement() );
        results.append( this.renderInnerFlag() );
        return results.toString() ;
    }

    /**
     * 生成&lt;form&gt;开始标签
     * @return 返回&lt;form&gt;开始标签
     */
    protected String renderFormStartElement()
    {
        // The method is always post, and property text is appended verbatim right after the
        // trailing space, so a caller passes complete attributes such as id='x'.
        StringBuffer results = new StringBuffer( "<form style=\"margin:0;padding:0;\" method=\"post\" " ) ;
        if( this.property != null )
            results.append( this.property );

        this.renderName( results );
        this.renderAction( results );

        if( this.enctype != null )
        {
            results.append( " enctype='" ).append( this.enctype ).append( "'" );
        }

        // The real onsubmit handler always calls the bean's validator; for example, beanName "fm"
        // produces onsubmit="return fm_checkValidator();".
        results.append( " onsubmit=\"return " ).append( this.beanName )
                .append( "_checkValidator();\"" ) ;
        if( this.onsubmit != null )
        {
            // The caller's script goes into a separate _onsubmit attribute so that the validator
            // call above stays the actual handler.
            results.append( " _onsubmit=\"" ).append( this.onsubmit ).append( "\"" );
        }
        // _modify='true' marks a form whose context was found missing or was cleared in
        // initFormBean.
        if( this.initFlag == 1 )
            results.append( " _modify='true'" );

        results.append( ">" );

        return results.toString() ;
    }

    /**
     * 创建表单的内部数据标签
     * @return 返回拼装成功的标签数据
     */
    protected String renderInnerFlag()
    {
        StringBuffer results = new StringBuffer();
        RequestUtil requestUtil = new RequestUtil( this.request );
        String errCode = null;
        ErrorMessages errors = ErrorMessages.loadErrorMessages( this.request );
        if( errors != null )
            errCode = errors.getErrCode();
        // pageTxnCode comes from this form's action, while requestTxnCode comes from the page that
        // was requested; the two are compared below to tell whether this form is the one that was
        // just submitted.
        String pageTxnCode = ActionUtil.getTxnCode( this.action );
        String requestPageName = requestUtil.getRequestPage();
        String requestTxnCode = null;
        // A transaction code is taken from the requested page only when its path starts with
        // "/txn"; otherwise requestTxnCode stays null and the success counter falls back to "0".
        if( requestPageName.startsWith( "/txn" ) )
            requestTxnCode = ActionUtil.getTxnCode( requestPageName );

        results.append( "\n<script language=\"javascript\">\n" );

        String flowno; //获取连续交易流水号，以便赋值给将要显示的表单
        // Only when the error code equals "100001" is the serial number posted back by the page
        // reused; any other code, or no error messages at all, takes a fresh number from
        // TxnConstants.
        if( errCode != null && errCode.compareTo( "100001" ) == 0 )
        {
            flowno = requestUtil.getParameterValue( "inner-flag:flowno" );
        }
        else
        {
            flowno = TxnConstants.getFlowNo();
        }
        // With bean "fm", code "T01" and flow number "42", this emits fz_prepareForm( 'fm', 'T01',
        // '42' ); a null flow number is appended as the text null inside the quotes.
        results.append( "fz_prepareForm( '" ).append( this.beanName )
                .append( "', '" ).append( pageTxnCode ).append( "', '" )
                .append( flowno == null ? null : escapeScript( flowno ) ).append( "' );\n" );

        String successNumber ;
        // Traced cases for the success counter: with no error messages or no request code it is
        // "0"; with a different request code it is "0"; with the same code and a posted "2" it
        // stays "2" on error and becomes "3" on success.
        if( errCode != null && requestTxnCode != null && pageTxnCode != null )
        {
            if( pageTxnCode.compareTo( requestTxnCode ) != 0 )
            {
                successNumber = "0" ;
            }
            else
            {
                successNumber = requestUtil.getParameterValue( "inner-flag:success-number" );
                if( successNumber == null || successNumber.length() == 0 )
                    successNumber = "0" ;

                if( errCode.compareTo( ErrorMessages.SUCCESS ) == 0 )
                {
                    try
                    {
                        // A posted value that is not numeric, such as "x", makes the count "1" on
                        // success instead of failing.
                        successNumber = String.valueOf( ( Integer.parseInt( successNumber ) + 1 ) );
                    }
                    catch( Exception e )
                    {
                        successNumber = "1" ;
                    }
                }
            }
        }
        else
        {
            successNumber = "0" ;
        }

        this.addInnerField( results, "inner-flag:success-number", successNumber );

        boolean preview = false ;
        // Preview is switched on only by the exact value "true", and the flag is written back as a
        // hidden field so that the next submission stays in preview.
        String previewFlag = this.request.getParameter( "inner-flag:preview-flag" );
        if( previewFlag != null && previewFlag.compareTo( "true" ) == 0 )
        {
            preview = true ;
            this.addInnerField( results, "inner-flag:preview-flag", "true" );
        }

        // The flow key is emitted only when flowid is non-empty.
        if( this.flowid != null && this.flowid.length() != 0 )
        {
            this.addInnerField( results, "flow-key:flowid", this.flowid );
        }

        TxnContext context = ( TxnContext ) this.request.getAttribute( "freeze-databus" ); //获取临时的上下文环境

        // An existing context means the request was already processed, so only the posted
        // original: values are echoed; otherwise a context is built from the raw parameters.
        if( context != null ) //从freeze-databus临时变量中获取原始数据
        {
            this.prepareOriginalValue( results, context );
        }
        else
        {
            this.prepareOriginalValue( results, preview ); //进行原始数据提取
        }
        results.append( "</script>\n" );
        return results.toString() ;
    }

    /**
     * 查找服务对应的服务描述信息
     * @param action 查找的服务码
     * @throws Exception 当查找失败时抛出的异常信息
     */
    protected void lookup( String action ) throws Exception
    {
        // Fields are assigned only after the definition is found, so on a failed lookup
        // renderFormTag's catch block is what sets them.
        this.actionDefine = ActionUtil.getFormAction( action );
        if( this.actionDefine == null )
            throw new Exception( "没有找到服务代码[" + action + "]的配置信息" );

        this.action = action ;
        this.txnCode = this.actionDefine.getTxnCode();
        this.txnName = this.actionDefine.getDescription();
        this.reentry = this.actionDefine.getReentry();
        this.beanName = this.actionDefine.getFormName();
        // The form name is published as a request attribute, where other code can read it.
        this.request.setAttribute( "cn.rensaza.common.web.util.FORM.NAME", this.beanName );
    }

    /**
     * 初始化表单数据。根据重载标识确定是否清空表单数据。
     */
    protected void initFormBean()
    {
        // The flag is reset on every render. A missing context gives 1, because there is nothing
        // to reload and the form starts fresh.
        this.initFlag = 0 ;
        TxnContext context = ( TxnContext ) this.request.getAttribute( "freeze-databus" ); //获取交易上下文值

        if( context == null ) //当交易处理上下文为null表示程序并无需重新装载界面
        {
            this.initFlag = 1 ;
            return;
        }

        RequestUtil requestUtil = new RequestUtil( this.request );

        //从页面中读取此页面是否需要重载的标识符
        String value = requestUtil.getParameterValue( "inner-flag:reload-flag" );
        // reload-flag rules: "no" or "false" always clears; "success" clears when messages exist
        // and report failure; "failure" clears when there are no messages or they report success;
        // a missing or other value keeps the context.
        if( value != null )
        {
            if( value.compareTo( "no" ) == 0 || value.compareTo( "false" ) == 0 )
            {
                this.initFlag = 1 ;
            }
            else if( value.compareTo( "success" ) == 0 )
            {
                //只在成功时重载
                ErrorMessages errors = ErrorMessages.loadErrorMessages( this.request );
                if( errors != null && !errors.isSuccess() )
                    this.initFlag = 1 ;
            }
            else if( value.compareTo( "failure" ) == 0 )
            {
                //只在失败时重载
                ErrorMessages errors = ErrorMessages.loadErrorMessages( this.request );
                if( errors == null || errors.isSuccess() )
                    this.initFlag = 1 ;
            }
        }

        // The shared request context itself is cleared, so later tags on the page see no submitted
        // data.
        if( this.initFlag == 1 )
            context.clear();
    }

    /**
     * 设置应用session信息
     * @param context 交易上下文值
     */
    protected void initSession( TxnContext context )
    {
        // Login transactions skip session binding and leave the context without operator or
        // customer data.
        if( this.actionDefine != null && this.actionDefine.isLoginTxn() )
        {
            return;
        }

        HttpSession session = this.getSession();
        // With a session present, an empty VoUser or VoCust is created and stored when one is
        // missing, so the context always receives non-null objects; without a session, nothing is
        // bound.
        if( session != null )
        {
            //系统中应该已经存在了这些Bean
            //此处只是进一步的保护
            VoUser user = ( VoUser ) session.getAttribute( "oper-data" );
            if( user == null )
            {
                user = new VoUser();
                session.setAttribute( "oper-data", user );
            }
            context.setOperData( user );

            VoCust cust = ( VoCust ) session.getAttribute( "cust-data" );
            if( cust == null )
            {
                cust = new VoCust();
                session.setAttribute( "cust-data", cust );
            }

            context.setCustData( cust );
        }
    }

    /**
     * Render the 'name' attribute
     * @param results 存储表单名称的变量。
     */
    protected void renderName( StringBuffer results )
    {
        // The caption attribute appears only when the action has a description, and reentry is
        // always written as 'true' or 'false'.
        results.append( " name='" ).append( this.beanName ).append( "'" );
        if( this.txnName != null )
            results.append( " caption='" ).append( this.txnName ).append( "'" );

        if( this.reentry )
        {
            results.append( " reentry='true'" );
        }
        else
        {
            results.append( " reentry='false'" );
        }
    }

    /**
     * Render the 'action' attribute
     * @param results 渲染表单的Action名称
     */
    protected void renderAction( StringBuffer results )
    {
        StringBuffer buffer = new StringBuffer( this.request.getContextPath() );
        String path = this.action ;
        String queryString = null ;
        // Any query string is split off first so that the ".do" suffix goes before it and not
        // after it.
        int ptr = path.indexOf( '?' );
        if( ptr >= 0 )
        {
            queryString = path.substring( ptr );
            path = path.substring( 0, ptr );
        }

        // Traced with context path "/app": "txn/save?x=1" becomes "/app/txn/save.do?x=1", "login"
        // becomes "/app/txnlogin.do", and "/a/b.do" becomes "/app/a/b.do".
        if( !path.startsWith( "/" ) )
        {
            buffer.append( "/" );
            if( !path.startsWith( "txn" ) )
                buffer.append( "txn" );
        }
        buffer.append( path );
        if( !path.endsWith( ".do" ) )
            buffer.append( ".do" );
        if( queryString != null )
            buffer.append( queryString );
        // encodeURL adds the session id to the URL when the container tracks the session that way,
        // for example when cookies are off.
        results.append( " action=\"" ) //需要时将session的id保存至URL地址
                .append( this.response.encodeURL( buffer.toString() ) ).append( "\"" );
    }

    /**
     * 添加隐藏的动态界面创建值
     * @param name 字段名称
     * @param value 具体的值
     * @param buffer 生成对应的数据信息
     */
    private void addInnerField( StringBuffer buffer, String name, String value )
    {
        // A null value is written as an empty string; the name is escaped as well as the value.
        buffer.append( "fz_addHiddenField('" ).append( escapeScript( name ) ).append( "','" );
        if( value != null )
            buffer.append( escapeScript( value ) );
        buffer.append( "');\n" );
    }

    /**
     * 转义脚本字符串中的特殊字符
     * @param text 原始文本
     * @return 可放入单引号脚本字符串的文本
     */
    private static String escapeScript( String text )
    {
        // Each character is mapped independently so the text can sit inside a single-quoted script
        // string; for example, O'Neil becomes O\'Neil, and '<' becomes \x3C so that a value
        // containing </script> cannot end the script block. A null text would throw, so callers
        // check for null first.
        StringBuffer escaped = new StringBuffer( text.length() );
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            switch( c )
            {
                case '\\': escaped.append( "\\\\" ); break;
                case '\'': escaped.append( "\\'" ); break;
                case '"': escaped.append( "\\\"" ); break;
                case '\n': escaped.append( "\\n" ); break;
                case '\r': escaped.append( "\\r" ); break;
                case '<': escaped.append( "\\x3C" ); break;
                default: escaped.append( c );
            }
        }
        return escaped.toString();
    }

    /**
     * 准备原始数据
     * @param preview 预览标识，如果此值为true表示所有原始数据需要重新设置默认值
     * @param results 原始数据存放到hidden类型的表单中
     */
    private void prepareOriginalValue( StringBuffer results, boolean preview )
    {
        TxnContext context ;
        // In preview mode the context starts from the defaults of the form definition; otherwise
        // it starts empty. It is stored as "freeze-databus" so that later tags on the page read
        // the same context.
        if( preview )
        {
            FreezeForm form = new FreezeForm();
            form.createPreviewForm( this.actionDefine == null ? null : this.actionDefine.getFormDefine() );
            context = form.getContext();
        }
        else //创建一个空的交易环境
        {
            context = new TxnContext();
        }
        this.request.setAttribute( "freeze-databus", context ); //设置为临时上下文

        this.initSession( context );

        // A pre-parsed map of names to String[] is used when present. Otherwise GBK is set before
        // the first parameter read, because the servlet API ignores the encoding once parameters
        // have been parsed.
        HashMap params = ( HashMap ) this.request
                .getAttribute( "cn.rensaza.common.web.util.request" );
        Enumeration fieldNames ;
        if( params == null )
        {
            try
            {
                this.request.setCharacterEncoding( "GBK" );
            }
            catch( Exception e )
            {
                VelocityFormTool.log.warn( "不支持字符集：GBK", e );
            }
            fieldNames = this.request.getParameterNames();
        }
        else
        {
            fieldNames = java.util.Collections.enumeration( params
                    .keySet() );
        }

        boolean isStartPoint = ( new RequestUtil( this.request ) ).isStartPoint();

        while( fieldNames.hasMoreElements() ) //进行界面原始数据的设置
        {
            String paraName = ( String ) fieldNames.nextElement();
            // Name parsing examples: "order:id" gives prefix "order" and name "id";
            // "original:order:id" also gives "order" and "id"; "original:id" gives an empty
            // prefix; ":id" has ptr 0 and is kept whole with no prefix.
            int ptr = paraName.indexOf( ':' );
            String prefix ;
            String name ;
            //xml段（或数组名） ＋ xml标签名

            if( ptr > 0 )
            {
                prefix = paraName.substring( 0, ptr );
                name = paraName.substring( ptr + 1 );
                if( prefix.compareTo( "original" ) == 0 )
                {
                    prefix = "" ;
                    ptr = name.indexOf( ':' );
                    if( ptr > 0 )
                    {
                        prefix = name.substring( 0, ptr );
                        name = name.substring( ptr + 1 );
                    }
                }

                // Internal flags and control nodes are skipped and never copied into the context
                // or echoed back.
                if( prefix.compareTo( "inner-flag" ) == 0
                        || prefix.compareTo( "control-node" ) == 0 )
                    continue;
            }
            else
            {
                prefix = "" ;
                name = paraName;
            }

            String[] paraValues;
            if( params != null )
            {
                paraValues = ( String[] ) params.get( paraName );
            }
            else
            {
                paraValues = this.request.getParameterValues( paraName );
            }

            if( prefix.compareTo( "attribute-node" ) == 0 )
            {
                // attribute-node parameters set only a context attribute from their first value;
                // they are neither echoed nor stored as fields.
                context.setAttribute( null, name, paraValues[0] );
                continue;
            }

            // Only single, non-empty values are echoed as original: fields. At a start point every
            // such value is echoed; later in the flow, txn-code, cmd, page and path are left out.
            if( paraValues.length == 1 && paraValues[0].length() != 0 )
            {
                if( isStartPoint )
                {
                    this.addInnerField( results, "original:" + paraName,
                            paraValues[0] );
                }
                else if( paraName.compareTo( "txn-code" ) == 0
                        || paraName.compareTo( "cmd" ) == 0
                        || paraName.compareTo( "page" ) == 0
                        || paraName.compareTo( "path" ) == 0 )
                {
                    //请求路径/服务代码中的属性不应该被克隆
                }
                else
                {
                    this.addInnerField( results, "original:" + paraName,
                            paraValues[0] );
                }
            }

            try
            {
                // A name without a prefix stores its first value as a plain field, while a
                // prefixed name stores the whole array under its group. A TxnException is logged,
                // and the loop goes on with the next parameter.
                if( prefix.length() == 0 )
                {
                    context.setValue( name, paraValues[0] );
                }
                else
                {
                    context.put( prefix, name, paraValues );
                }
            }
            catch( TxnException e )
            {
                VelocityFormTool.log.warn( "设置返回数据[" + paraName + "时错误" );
            }
        }
    }

    /**
     * 从请求中提取original:开头的原始数据
     * @param results 原始数据存放到hidden类型的表单中
     * @param data 表单需要初始化时写入原始数据的上下文
     */
    private void prepareOriginalValue( StringBuffer results, DataBus data )
    {
        // Unlike the other overload, the pre-parsed map is checked first here, and only names
        // starting with "original:" are handled.
        HashMap params = ( HashMap ) this.request
                .getAttribute( "cn.rensaza.common.web.util.request" );
        Enumeration fieldNames ;
        if( params != null )
        {
            fieldNames = java.util.Collections.enumeration( params
                    .keySet() );
        }
        else
        {
            try
            {
                this.request.setCharacterEncoding( "GBK" );
            }
            catch( Exception e )
            {
                VelocityFormTool.log.warn( "不支持字符集：GBK", e );
            }
            fieldNames = this.request.getParameterNames();
        }

        while( fieldNames.hasMoreElements() )
        {
            String paraName = ( String ) fieldNames.nextElement();
            String paraValue = "" ;

            if( !paraName.startsWith( "original:" ) )
                continue;

            if( params != null )
            {
                String[] paraValues = ( String[] ) params.get( paraName );
                // A map entry that is missing or empty is echoed as an empty string, so a hidden
                // field is written for it anyway.
                if( paraValues == null || paraValues.length < 1 )
                {
                    paraValue = "" ;
                }
                else
                {
                    paraValue = paraValues[0];
                }
            }
            else
            {
                paraValue = this.request.getParameter( paraName );
            }

            this.addInnerField( results, paraName, paraValue );
            // Values are written back into the context only when initFormBean cleared it;
            // otherwise the processed data already in it is kept.
            if( this.initFlag == 1 )
            {
                try
                {
                    // Strips the 9-character "original:" prefix, so "original:id" is stored under
                    // "id" and "original:order:id" is stored under "order:id".
                    paraName = paraName.substring( 9 );
                    data.put( paraName, paraValue );
                }
                catch( Exception e )
                {
                    VelocityFormTool.log.warn(
                            "设置返回数据[" + paraName + "]=[" + paraValue + "]时错误" );
                }
            }
        }
    }
}
