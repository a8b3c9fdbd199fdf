/*
 * Corrects how request parameters are decoded when pages use a non-UTF-8 encoding. On init it
 * reads two init parameters and uses ISO8859-1 as the URI encoding when none is set. For POST
 * requests doFilter sets the body encoding to the page encoding before the chain runs. For every
 * other method it wraps the request, so that getParameter and getParameterValues decode each value
 * again through toChi. toChi turns the string back into ISO8859-1 bytes and reads those bytes as
 * the page encoding, but it does nothing when the URI encoding is UTF-8 or GBK.
 */
package com.eltevo.netsso.client.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class TomcatSetCharacterEncodingFilter implements Filter
{
    public static final String TOMCAT_URIENCODING = "com.eltevo.netsso.client.filter.tomcat.uriencoding";
    public static final String PAGE_ENCODING = "com.eltevo.netsso.client.filter.pagencoding";

    private String tomcatURIEncoding = null;
    private String pageEncoding = null;

    public void init(FilterConfig filterConfig) throws ServletException
    {
        tomcatURIEncoding = filterConfig.getInitParameter(TOMCAT_URIENCODING);
        pageEncoding = filterConfig.getInitParameter(PAGE_ENCODING);
        // An absent or empty value falls back to ISO8859-1, which sends every value through the
        // re-decode in toChi.
        if (tomcatURIEncoding == null || tomcatURIEncoding.equals(""))
        {
        	tomcatURIEncoding = "ISO8859-1";
        }
    }

    class Request extends HttpServletRequestWrapper
    {
        public Request(HttpServletRequest request)
        {
            super(request);
        }

        public String toChi(String input)
        {
            // The check ignores case, so "utf-8" and "gbk" also mean the values are returned
            // exactly as the container gave them.
            if (tomcatURIEncoding.equalsIgnoreCase("UTF-8") || tomcatURIEncoding.equalsIgnoreCase("GBK"))
            {
                return input;
            }
            else
            {
                try
                {
                    // Each ISO8859-1 char maps back to one byte, so a character sent as two bytes
                    // comes back as one char under a two-byte page encoding.
                    byte bytes[] = input.getBytes("ISO8859-1");
                    return new String(bytes, pageEncoding);
                }
                catch (Exception e)
                {
                    // A null input stays null; a missing or unknown page encoding leaves the value as
                    // the container decoded it.
                    return input;
                }
            }
        }

        private HttpServletRequest getHttpServletRequest()
        {
            return (HttpServletRequest) super.getRequest();
        }

        public String getParameter(String name)
        {
            return toChi(getHttpServletRequest().getParameter(name));
        }

        public String[] getParameterValues(String name)
        {
            String values[] = getHttpServletRequest().getParameterValues(name);
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    // Each value is decoded on its own, and a null array from the wrapped request
                    // is returned unchanged.
                    values[i] = toChi(values[i]);
                }

            }
            return values;
        }

    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException
    {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        if (httpServletRequest.getMethod().equals("POST"))
        {
            // The body encoding must be set before any parameter is read, which is why this
            // happens before the chain runs.
            servletRequest.setCharacterEncoding(pageEncoding);
        }
        else
        {
            // Only non-POST requests are wrapped, and their values are corrected on each
            // getParameter call instead of once up front.
            servletRequest = new Request(httpServletRequest);
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    public void destroy()
    {
    }
}
