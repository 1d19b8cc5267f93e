package com.seldevia.ci.imp;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Represents a host and port definition.
 */
class HostPort
{
    private final String host;
    private final int port;

    HostPort(String host, int port) {
	this.host = host;
	this.port = port;
    }

    public String getHost() {
	return host;
    }
    public int getPort() {
	return port;
    }
    public String toString() {
	return "host: " + this.host + ", port: " + this.port;
    }

    /**
     * Parse the specified <code>hostDef</code> into a HostPort object.
     * The <code>hostDef</code> can be of the form, as examples:
     * <ul>
     *   <li>host</li>
     *   <li>host.domain.com</li>
     *   <li>host:port</li>
     *   <li>[colon-delimited-address-with-port]:port</li>
     *   <li>colon-delimited-address-without-port</li>
     * </ul>
     * @param hostDef the host name and optional port pair, possibly a
     * colon-delimited IPv6 address.
     * @param defaultPort the port to be used if one was not specified
     * in the <code>hostDef</code>
     *
     * @return a non-null HostPort object
     * @throws URISyntaxException if there was an error trying to parse the
     * <code>hostDef</code>
     * @throws IllegalArgumentException if the <code>hostDef</code> was null.
     */
    public static HostPort parseHostPort(String hostDef, int defaultPort)
	throws URISyntaxException
    {
	if (hostDef == null) {
	    throw new IllegalArgumentException("Null host definition");
	}

	// Assumption: Whatever appears between the beginning of the
	// authority and the required "path" element (the next '/'
	// after the first slash after the protocol) is NOT allowed to
	// contain colons so that URI.getAuthority() returns the host,
	// or host + port (or null), and not something else like
	// "user:password@" or maybe "host+port+domain:8000".
	int lastColon = hostDef.lastIndexOf(':');
	int firstColon = hostDef.indexOf(':');
	int firstDomain = hostDef.indexOf('.');

	// Example: "fe80::1" has two colons, no brackets and no dot, so it becomes "[fe80::1]" and
	// takes the default port. "host:8080" has one colon and is left as is.
	if ((hostDef.indexOf('[') == -1) && (hostDef.indexOf(']') == -1)
	    && (firstColon != -1) && (firstColon != lastColon)
	    && ((firstDomain == -1) || (lastColon < firstDomain)))
	{
	    // Several colons, no brackets and no domain part after the
	    // last colon: treat it as an unbracketed IPv6 address.
	    hostDef = "[" + hostDef + "]";
	}
	// start over
	String uri = "http://" + hostDef;
	// The scheme prefix lets java.net.URI split host and port. A path or user info in hostDef
	// would change what it parses.
	final URI parsedUri = new URI(uri);
	// For a bracketed IPv6 address the host keeps its brackets, e.g. "[fe80::1]".
	final String host = parsedUri.getHost();
	// getHost gives null when the authority is not a server-based host, such as a name containing
	// an underscore.
	if (host == null) {
	    throw new URISyntaxException(uri, "Missing or malformed host/port");
	}
	int port = parsedUri.getPort();
	// -1 means no port was given.
	if (port == -1) {
	    port = defaultPort;
	}
	return new HostPort(host, port);
    }
}
