/*
 * Finds where an app ranks in Play Store search results for a query. It walks result pages with
 * the same paging scheme as AppSearcher, sharing its store URL and user agent but building its own
 * parameter map on each call. Each page's cards are counted in order, and their hrefs are checked
 * against the app link until a match, maxPosition or the end of the results.
 */
package com.evvofen.v.appposition.search;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ResultCounter {

    /**
     * Gives the 1-based position of the first card whose href is contained in appLink, or
     * maxPosition + 1 when there is none. The scan stops when position passes maxPosition or the
     * paging data or the cards run out.
     */
    public static int countResults(String appLink, String query, int maxPosition) throws IOException {
        int position = 1;
        String url = AppSearcher.PLAY_STORE_URL + "/store/search?c=apps&q=" + URLEncoder.encode(query, "UTF-8");
        Pattern pattern = Pattern.compile("\\[.*]");
        boolean hasNext = true;
        boolean found = false;
        Map<String, String> params = new HashMap<>();
        params.put("start", "0");
        params.put("numChildren", "0");
        params.put("pagtt", "3");
        params.put("cctcss", "square-cover");
        params.put("cllayout", "NORMAL");
        params.put("ipf", "1");
        params.put("xhr", "1");
        params.put("num", "48");
        // A maxPosition of 0 or less skips the loop and returns maxPosition + 1, so 0 gives 1.
        while (position <= maxPosition && hasNext) {
            Document doc = Jsoup.connect(url)
                    .userAgent(AppSearcher.USER_AGENT)
                    .header("accept-language", Locale.getDefault() + "," +
                            Locale.getDefault().getLanguage() + ";q=0.8,en-US;q=0.6,en;q=0.4,uk;q=0.2")
                    .data(params)
                    .timeout(10000)
                    .get();
            String script = doc.select("script")
                    .first()
                    .data();
            Matcher matcher = pattern.matcher(script);
            if (matcher.find()) {
                String pageData = matcher.group()
                        .replace("\\x22", "")
                        .replace("\\\\u003d", "=")
                        .replace("\\\\u0026", "&");
                String[] pageDataArray = pageData.substring(1, pageData.length() - 1).split(",");
                // position is still 1 only on the first page, so the decoded next-page URL
                // replaces the search URL once. A first page with no cards ends the loop before
                // this could repeat.
                if (position == 1) {
                    url = AppSearcher.PLAY_STORE_URL + URLDecoder.decode(pageDataArray[0]);
                }
                // Same token and start step of 48 as AppSearcher.
                params.put("pagTok", pageDataArray[1]);
                params.put("start", String.valueOf(Integer.parseInt(params.get("start")) + 48));
            } else {
                hasNext = false;
            }

            // Cards on a page without paging data are still scanned, so the last page can still
            // produce a match.
            Elements appCards = doc.select(".card-list>.card");
            if (appCards.isEmpty()) {
                hasNext = false;
            }
            // break skips the increment, so a match on the third card of the first page returns 3.
            // Passing maxPosition ends it at maxPosition + 1.
            for (int i = 0; i < appCards.size(); i++, position++) {
                if (appLink.contains(appCards.get(i).select(".card-click-target").attr("href"))
                        || position > maxPosition) {
                    found = true;
                    hasNext = false;
                    break;
                }
            }
        }

        // Without a match, the pages ran out before the limit, and the app is reported as beyond
        // it.
        return found ? position : maxPosition + 1;
    }

}
