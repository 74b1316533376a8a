/*
 * Parses one JSON service call from an HTTP request: the path names the service and the method,
 * and the arguments come from a JSON body on POST or from request parameters otherwise. The
 * constructor reads the path once and keeps only the names. Arguments are parsed later, when the
 * invoker asks for them for a resolved method, and that parsing reads the request held by the
 * current ajax context rather than the one given to the constructor. The XML-oriented Call members
 * return null.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.xml.ajax.Call;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.InvokerHelper;
import com.lantato.tvc.core.xml.ajax.descriptor.MethodDescriptor;
import com.lantato.tvc.core.xml.ajax.types.Array;
import com.lantato.tvc.core.xml.ajax.types.DefaultArray;
import com.lantato.tvc.core.xml.ajax.types.DefaultLiteral;
import com.lantato.tvc.core.xml.ajax.types.DefaultStruct;
import com.lantato.tvc.core.xml.ajax.types.Struct;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JSONCall implements Call {

    private static final Logger logger = Logger.getLogger(JSONCall.class);
    
    private final boolean noReturn;
    private final String service;
    private final String method;

    /**
     * Path tokens are counted from 0. Token 0 is skipped, 1 is the service, 2 is the method, and
     * any later ones are ignored. "/json/Svc/!save" gives service Svc, method save, no return
     * value. A missing segment stays null and only fails in the getters.
     */
    public JSONCall(HttpServletRequest req) throws Exception {
        
        String path = req.getPathInfo();
        StringTokenizer st = new StringTokenizer(path, "/", false);
        String service = null;
        String method = null;
        boolean noReturn = false;
        int count = 0;
        String token;
        while(st.hasMoreTokens()) {
            token = st.nextToken();
            if(count == 1) {
                service = token;
            } else if(count == 2) {
                method = token;
                // A leading "!" marks a call whose result is not wanted; it is stripped so the
                // method name resolves normally.
                if(method.startsWith("!")) {
                    noReturn = true;
                    method = method.substring(1);
                }
            }
            count++;
        }
        this.service = service;
        this.method = method;
        this.noReturn = noReturn;
        if(logger.isDebugEnabled()) {
            logger.debug(String.format("JSON service call [service=%s, method=%s, expectsReturnValue=%b, path=%s, contentType=%s]", 
                    service, method, !noReturn, path, req.getContentType()));
        }
    }

    @Override
    public boolean getExpectsReturnValue() {
        return !noReturn;
    }

    @Override
    public String getMethodName() {
        if(method == null) {
            throw new IllegalArgumentException("No method provided");
        }
        return method;
    }

    @Override
    public String getServiceName() {
        if(service == null) {
            throw new IllegalArgumentException("No service provided");
        }
        return service;
    }
    
    /**
     * Never returns null: methods without parameters, or requests without arguments, get an empty
     * array.
     */
    public DataType[] getArgument(MethodDescriptor method) throws IOException, ParseException {
        DataType[] dt = getArguments(InvokerHelper.getAjaxContext().getRequest(), method);
        if(dt == null) {
            dt = new DataType[0];
        }
        return dt;
    }

    @Override
    public Element[] getArguments() {
        return null;
    }

    @Override
    public Document getDocument() {
        return null;
    }
    
    /**
     * Methods without parameters skip reading the request. POST reads the body. Other methods try
     * the indexed arg0, arg1 parameters first and fall back to packing every parameter into one
     * struct when arg0 is absent.
     */
    private static DataType[] getArguments(HttpServletRequest req, MethodDescriptor md) throws IOException, ParseException {
        Class<?> []c = md.getMethod().getParameterTypes();
        if(c == null || c.length == 0) {
            return null;
        }
        DataType []arg = null;
        if("POST".equalsIgnoreCase(req.getMethod())) {
            arg = parsePostedArgs(req.getReader(), true);
        } else {
            arg = parseQueryStringArgs(req);
            if(arg == null) {
                arg = parseArgsToStruct(req);
            }
        }
        return arg;
    }
    
    /**
     * With splitting on, a top-level JSON array becomes positional arguments, so [1,"x"] gives two
     * arguments. Any other value becomes a single argument, and a null parse result gives null.
     */
    private static DataType[] parsePostedArgs(Reader r, boolean splitIfArray) throws IOException, ParseException {
        JSONParser parser = new JSONParser();
        DataType arg = parser.parse(r);
        if(arg != null) {
            if(splitIfArray && arg instanceof Array) {
                Array a = (Array)arg;
                DataType []ret = new DataType[a.length()];
                for(int i=0;i < ret.length; i++) {
                    ret[i] = a.item(i);
                }
                return ret;
            } else {
                return new DataType[] { arg };
            }
        } else {
            return null;
        }
    }
    
    /**
     * Scans arg0, arg1, ... and stops at the first missing index, so arg0 and arg2 without arg1
     * yields one argument. "arg0=a&arg1=b&arg1=c" gives a literal "a" and then an array of "b" and
     * "c". All values stay string literals.
     */
    private static DataType[] parseQueryStringArgs(HttpServletRequest req) {
        List<DataType> ret = null;
        String []value;
        DataType dt;
        Array a;
        int len;
        int i=0;
        while(true) {
            value = req.getParameterValues("arg"+i);
            len = value != null ? value.length : -1;
            dt = null;
            if(len < 0) {
                break;
            } else if(len == 0) {
                // ignore
            } else if(len == 1) {
                dt = new DefaultLiteral(value[0]);
            } else {
                a = new DefaultArray();
                for(int j=0;j < len;j++) {
                    a.addItem(new DefaultLiteral(value[j]));
                }
                dt = a;
            }
            if(ret == null) {
                ret = new ArrayList<DataType>();
            }
            ret.add(dt);
            i++;
        }
        if(ret == null) {
            return null;
        } else {
            return ret.toArray(new DataType[ret.size()]);
        }
    }
    
    /**
     * Each parameter becomes a struct field, a literal or an array of literals for repeated names.
     * The whole struct is the single argument; with no usable parameters the result is null.
     */
    private static DataType[] parseArgsToStruct(HttpServletRequest req) {
        Struct s = null;
        Array a;
        String name;
        String []value;
        DataType dt;
        Enumeration<?> e = req.getParameterNames();
        while(e.hasMoreElements()) {
            name = (String)e.nextElement();
            value = req.getParameterValues(name);
            dt = null;
            if(value == null || value.length == 0) {
                // ignore
            } else if(value.length > 1) {
                a = new DefaultArray();
                for(String element: value) {
                    a.addItem(new DefaultLiteral(element));
                }
                dt = a;
            } else {
                dt = new DefaultLiteral(value[0]);
            }
            if(dt != null) {
                if(s == null) {
                    s = new DefaultStruct();
                }
                s.set(name, dt);
            }
        }
        if(s == null) {
            return null;
        } else {
            return new DataType[] { s };
        }
    }
}
