/*
 * Holds the result markers PtHttpClientUtils returns and the UTF-8 text/plain content type used
 * for multipart text parts.
 */
package com.welnovel.business.httpcomponent;

import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;

public class PtHttpConstants {
    public static final String SUCCESSFUL = "SUCCESSFUL";

    public static final String FAILURE = "FAILURE";

    public static final ContentType TEXT_PLAIN_UTF_8_ContentType = ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), Charset.forName("utf-8"));
}
