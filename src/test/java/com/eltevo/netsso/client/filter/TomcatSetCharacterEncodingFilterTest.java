/*
 * Starts an embedded Tomcat on a free loopback port, registers the encoding filter by class name
 * ahead of an echo servlet, and compares what the servlet reads from request parameters. Each test
 * calls start once with a connector URI encoding and a page encoding, then sends requests, and the
 * @After method stops and destroys that server.
 */
package com.eltevo.netsso.client.filter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the filter in an embedded Tomcat 9, registered as a web.xml would register it.
 */
public class TomcatSetCharacterEncodingFilterTest
{
    /**
     * Two q values as percent-encoded UTF-8 bytes, so the echo only matches EXPECTED when the
     * parameters end up decoded as UTF-8.
     */
    private static final String FORM = "q=%E4%B8%AD%E6%96%87&q=%E6%96%87";
    /**
     * Echo format: the first q value, all q values as Arrays.toString prints them, then the absent
     * parameter, which is null.
     */
    private static final String EXPECTED = "中文 [中文, 文] null";

    @Rule
    public TemporaryFolder baseDir = new TemporaryFolder();

    /**
     * Assigned by start and torn down by stop, so every test must call start before it ends.
     */
    private Tomcat tomcat;

    /** Writes back what the filtered request's parameters read. */
    public static class EchoServlet extends HttpServlet
    {
        /**
         * Overriding service rather than doGet answers GET and POST alike.
         */
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            // UTF-8 here matches the UTF-8 decoding in read.
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().print(request.getParameter("q") + " "
                    + Arrays.toString(request.getParameterValues("q")) + " " + request.getParameter("absent"));
        }
    }

    /**
     * The same uriEncoding goes to the connector and to the filter's init parameter, so both hold
     * the same setting.
     */
    private String start(String uriEncoding, String pageEncoding) throws Exception
    {
        tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir.getRoot().getAbsolutePath());
        // Port 0 lets the OS choose a free port; the real one is read back after start.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        tomcat.getConnector().setURIEncoding(uriEncoding);
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "echo", new EchoServlet());
        context.addServletMappingDecoded("/*", "echo");
        FilterDef def = new FilterDef();
        def.setFilterName("encoding");
        // Given as a class name, as in a descriptor, so Tomcat instantiates and initialises the
        // filter itself.
        def.setFilterClass("com.eltevo.netsso.client.filter.TomcatSetCharacterEncodingFilter");
        def.addInitParameter(TomcatSetCharacterEncodingFilter.TOMCAT_URIENCODING, uriEncoding);
        def.addInitParameter(TomcatSetCharacterEncodingFilter.PAGE_ENCODING, pageEncoding);
        context.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName("encoding");
        map.addURLPattern("/*");
        context.addFilterMap(map);
        tomcat.start();
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/echo";
    }

    @After
    public void stop() throws Exception
    {
        tomcat.stop();
        tomcat.destroy();
    }

    private static String read(HttpURLConnection connection) throws IOException
    {
        // Checked first because getInputStream throws on an error status instead of returning a
        // body.
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream())
        {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;)
            {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void reDecodesGetAndSetsPostEncodingBehindIsoConnector() throws Exception
    {
        // ISO-8859-1 connector with UTF-8 page encoding: the query string and a POST body must
        // both still read as EXPECTED.
        String url = start("ISO-8859-1", "UTF-8");
        assertEquals(EXPECTED, read((HttpURLConnection) new URL(url + "?" + FORM).openConnection()));

        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream())
        {
            out.write(FORM.getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(EXPECTED, read(post));
    }

    @Test
    public void passesValuesUnchangedWhenContainerDecodesUtf8() throws Exception
    {
        String url = start("UTF-8", "UTF-8");
        assertEquals(EXPECTED, read((HttpURLConnection) new URL(url + "?" + FORM).openConnection()));
    }

    @Test
    public void keepsGetValuesWhenPageEncodingIsUnknown() throws Exception
    {
        // An unknown page encoding must still give status 200 with an ASCII value intact.
        String url = start("ISO-8859-1", "no-such-charset");
        assertEquals("abc [abc] null", read((HttpURLConnection) new URL(url + "?q=abc").openConnection()));
    }
}
