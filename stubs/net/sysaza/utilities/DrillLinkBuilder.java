/* Stand-in for the platform's DrillLinkBuilder: the client URL that opens a record's form. */
package net.sysaza.utilities;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DrillLinkBuilder {
    private final String table;
    private final DrillLinkFormType formType;
    private final String lifecycle;
    private final String zone;
    private final Map<String, String> params = new LinkedHashMap<>();

    public DrillLinkBuilder(final String table, final DrillLinkBuilder.DrillLinkFormType formType,
            final String lifecycle, final String zone) {
        this.table = table;
        this.formType = formType;
        this.lifecycle = lifecycle;
        this.zone = zone;
    }

    public DrillLinkBuilder setParam(final String name, final String value) {
        params.put(name, value);
        return this;
    }

    /** {@code <clientUrl>/<zone>/<lifecycle>/<table>/<formType>?name=value&...}, values URL-encoded. */
    public String toLink(final String clientUrl) {
        final String base = clientUrl == null ? "" : clientUrl.replaceAll("/+$", "");
        final String query = params.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&"));
        return base + "/" + encode(zone) + "/" + encode(lifecycle) + "/" + encode(table) + "/" + formType
                + (query.isEmpty() ? "" : "?" + query);
    }

    private static String encode(final String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    public enum DrillLinkFormType {
        detail
    }
}
