/*
 * Stand-in for the price information SOAP service that the app reads (the real one cannot be had
 * here). A JDK-only program on loopback: it takes SOAP 1.1 requests for the methods the app calls,
 * computes each answer from the fictional data in data.txt beside this file, and serves the plain
 * HTML pages whose addresses it answers with (built from the request's Host header).
 *
 * Start it from the project's folder:  java stubs/service/priceservice/PriceService.java [port [data file]]
 */
package priceservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * The constructor splits each non-blank line not starting with '#' on '|', files the fields after
 * the first under that first field as the record's kind, and also keys "market" records by their
 * own first field, so later lookups can map a market number to its name and kind letter. start
 * reads the whole data file before binding, so these maps are filled once and then only read by
 * the cached thread pool's handler threads. handle routes every path: a POST body is parsed as a
 * SOAP envelope, where the first element inside Body names the method and its child elements
 * become parameters. answer turns these into '^'-joined rows with '$'-separated fields, which are
 * escaped and wrapped in a matching Response and Result element. Any other HTTP method is treated
 * as a page request for page, which gives 404 when it returns null. Any exception on either path
 * becomes a 500 reply carrying a SOAP fault whose text is the exception message.
 */
public class PriceService {
    public static final int PORT = 8090;
    public static final String DATA = "stubs/service/priceservice/data.txt";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int PAGE_SIZE = 20;

    /** Records by kind, each record its fields after the kind. */
    private final Map<String, List<String[]>> records = new HashMap<>();
    private final Map<String, String[]> markets = new LinkedHashMap<>();

    public PriceService(List<String> lines) {
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            String[] record = Arrays.copyOfRange(fields, 1, fields.length);
            records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(record);
            if (fields[0].equals("market")) {
                markets.put(record[0], record);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Paths.get(args.length > 1 ? args[1] : DATA));
        System.out.println("price service stand-in on http://127.0.0.1:" + port + "/MobileService.asmx");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        PriceService service = new PriceService(Files.readAllLines(data, StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", service::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                Map<String, String> params = new LinkedHashMap<>();
                String method = readRequest(exchange.getRequestBody(), params);
                String result = answer(method, params, base);
                send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><"
                        + method + "Result>" + escape(result) + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
            } else {
                String page = page(exchange.getRequestURI().getPath());
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "not found" : page);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + SOAP_NS + "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        }
    }

    /** Reads the method and its parameters from the request's Body. */
    private static String readRequest(InputStream in, Map<String, String> params) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
        Node call = firstElement(body.getFirstChild());
        for (Node p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
            params.put(p.getLocalName(), p.getTextContent());
        }
        return call.getLocalName();
    }

    private static Node firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return node;
    }

    /** The method's result text: rows split by '^', "" where nothing matches. */
    String answer(String method, Map<String, String> p, String base) {
        List<String> rows = new ArrayList<>();
        switch (method) {
            case "VegDetByCate": {
                String type = p.get("marketType");
                for (String[] veg : list("veg")) {
                    boolean match = type.equals("3") ? veg[1].contains(p.get("vegType"))
                            : p.get("vegType").equals("all") || veg[3].equals(p.get("vegType"));
                    addPriceRow(rows, match, veg, vegMarkets(type), true);
                }
                return onePage(rows, p.get("pageIndex"));
            }
            case "ProductListByMarket":
                for (String[] veg : list("veg")) {
                    addPriceRow(rows, veg[0].equals(p.get("ProductId")), veg, vegMarkets(p.get("marketType")), true);
                }
                return String.join("^", rows);
            case "GetProductListByName":
            case "GetProductListByGroup":
                for (String[] goods : list("goods")) {
                    boolean match = method.equals("GetProductListByName") ? goods[1].contains(p.get("productName"))
                            : goods[3].equals(p.get("group"));
                    if (match) {
                        rows.add(goods[0] + "$" + goods[1] + "$" + goods[2] + "$" + average(prices(goods[4], "S")));
                    }
                }
                return String.join("^", rows);
            case "GetProductListByBarcode":
                for (String[] goods : list("goods")) {
                    addPriceRow(rows, goods[0].equals(p.get("barcode")), goods, "S", false);
                }
                return String.join("^", rows);
            case "GetDrugListByName":
                for (String[] drug : list("drug")) {
                    if (drug[1].contains(p.get("productName"))) {
                        for (Map.Entry<String, String> price : prices(drug[3], "D").entrySet()) {
                            rows.add(drug[1] + " " + drug[2] + "$" + price.getValue() + "$" + markets.get(price.getKey())[1] + "$" + price.getKey());
                        }
                    }
                }
                return onePage(rows, p.get("pageIndex"));
            case "GetLatLng":
                for (String[] market : markets.values()) {
                    if (market[2].equals(p.get("marketType").equals("01") ? "S" : "F")) {
                        rows.add(market[1] + "$" + market[3]);
                    }
                }
                return String.join("^", rows);
            case "GetChargeByCode":
                return find("charge", 0, p.get("code")) == null ? "" : base + "/page/charge/" + p.get("code");
            case "BusStoList": {
                String[] bus = find("bus", 0, p.get("busCode"));
                String[] stops = bus == null ? new String[0] : bus[1].split(",");
                for (int i = 0; i < stops.length; i++) {
                    rows.add((i + 1) + "$" + stops[i]);
                }
                return String.join("^", rows);
            }
            case "CxhdInfoList":
                for (String[] info : list("cxhdinfo")) {
                    rows.add(info[1] + "$" + info[2] + "$" + base + "/page/cxhd/" + info[0] + "$" + info[0]);
                }
                return String.join("^", rows);
            case "CxhdPicList":
                for (String[] pic : list("cxhdpic")) {
                    rows.add(pic[1] + "$" + markets.get(pic[0])[1] + " " + markets.get(pic[0])[4] + "$" + pic[0]);
                }
                return String.join("^", rows);
            case "CxhdPicListByMarketNo1":
                return find("cxhdpic", 0, p.get("marketNo")) == null ? "" : base + "/page/pic/" + p.get("marketNo");
            case "ZcfgList": {
                List<String> groups = new ArrayList<>();
                for (String group : new String[] {"1", "2", "3"}) {
                    rows.clear();
                    for (String[] z : list("zcfg")) {
                        if (z[0].equals(group)) {
                            rows.add(z[2] + "$" + z[3] + "$" + z[4] + "$" + base + "/page/zcfg/" + z[1]);
                        }
                    }
                    groups.add(String.join("^", rows));
                }
                return String.join("~", groups);
            }
            case "TripList":
                return base + "/page/trip";
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    /**
     * Adds the product's row when it matches and is sold at markets of the given kinds: the
     * vegetables' "name$spec$avgPrice$id~market$price@…", the goods' "barcode$name$spec$avgPrice~…".
     */
    private void addPriceRow(List<String> rows, boolean match, String[] product, String kinds, boolean vegetable) {
        Map<String, String> prices = prices(product[4], kinds);
        if (!match || prices.isEmpty()) {
            return;
        }
        String average = average(prices);
        StringBuilder row = new StringBuilder(vegetable
                ? product[1] + "$" + product[2] + "$" + average + "$" + product[0]
                : product[0] + "$" + product[1] + "$" + product[2] + "$" + average).append('~');
        for (Map.Entry<String, String> price : prices.entrySet()) {
            row.append(markets.get(price.getKey())[1]).append('$').append(price.getValue()).append('@');
        }
        rows.add(row.toString());
    }

    /** "W01=2.40,F01=3.00" as market number to price, for the markets of the given kinds. */
    private Map<String, String> prices(String list, String kinds) {
        Map<String, String> prices = new LinkedHashMap<>();
        for (String entry : list.split(",")) {
            String[] kv = entry.split("=");
            if (kinds.contains(markets.get(kv[0])[2])) {
                prices.put(kv[0], kv[1]);
            }
        }
        return prices;
    }

    /** marketType "0": wholesale markets, "1": farmers' markets, "3": both. */
    private static String vegMarkets(String marketType) {
        return marketType.equals("0") ? "W" : marketType.equals("1") ? "F" : "WF";
    }

    private static String average(Map<String, String> prices) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String price : prices.values()) {
            sum = sum.add(new BigDecimal(price));
        }
        return sum.divide(BigDecimal.valueOf(prices.size()), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** All rows, or one page of PAGE_SIZE rows when a page index (from 1) is given. */
    private static String onePage(List<String> rows, String pageIndex) {
        if (pageIndex == null || pageIndex.isEmpty()) {
            return String.join("^", rows);
        }
        int from = Math.min(rows.size(), (Integer.parseInt(pageIndex) - 1) * PAGE_SIZE);
        return String.join("^", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    private List<String[]> list(String kind) {
        return records.getOrDefault(kind, new ArrayList<>());
    }

    private String[] find(String kind, int field, String value) {
        for (String[] record : list(kind)) {
            if (record[field].equals(value)) {
                return record;
            }
        }
        return null;
    }

    /** The page at /page/charge/{code}, /page/cxhd/{id}, /page/pic/{marketNo}, /page/zcfg/{id} or /page/trip. */
    String page(String path) {
        String[] part = path.split("/");
        if (part.length < 3 || !part[1].equals("page")) {
            return null;
        }
        String key = part.length > 3 ? part[3] : "";
        String[] r;
        switch (part[2]) {
            case "charge":
                r = find("charge", 0, key);
                return r == null ? null : html(r[1], r[2]);
            case "cxhd":
                r = find("cxhdinfo", 0, key);
                return r == null ? null : html(r[1], r[2] + "：" + r[3]);
            case "pic":
                r = find("cxhdpic", 0, key);
                return r == null ? null : html(r[1], markets.get(key)[1] + "：" + r[2]);
            case "zcfg":
                r = find("zcfg", 1, key);
                return r == null ? null : html(r[2], r[3] + " " + r[4] + "\n" + r[5]);
            case "trip": {
                StringBuilder text = new StringBuilder();
                for (String[] spot : list("trip")) {
                    text.append(spot[0]).append("：").append(spot[1]).append('\n');
                }
                return html("旅游景点", text.toString());
            }
            default:
                return null;
        }
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text).replace("\n", "</p><p>") + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
