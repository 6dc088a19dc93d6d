/*
 * Decides the licence state once, in the constructor: it posts license.key as the plain request
 * body to the license.server URL and caches the result for isLicenseValid. A blank key, an answer
 * other than HTTP 200 with body VALID, a URL that fails or can't be reached, or an interrupt each
 * log a severe reason through refuse and count as invalid.
 */
package com.belvelix.clear.security;

import com.belvelix.clear.BELVELIXClear;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Checks the licence key once, when made: only the licence server's VALID answer makes it valid.
 */
public class LicenseValidator {

    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    private final BELVELIXClear plugin;
    private final boolean licenseValid;

    public LicenseValidator(BELVELIXClear plugin) {
        this.plugin = plugin;
        // send is synchronous, so construction blocks the calling thread for up to the timeouts.
        this.licenseValid = check();
    }

    private boolean check() {
        String key = plugin.getConfig().getString("license.key", "");
        if (key.isBlank()) {
            return refuse("no licence key is set (license.key in config.yml)");
        }
        String server = plugin.getConfig().getString("license.server", "");
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(server)).timeout(TIMEOUT)
                    .POST(HttpRequest.BodyPublishers.ofString(key)).build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200 && response.body().trim().equals("VALID")) {
                return true;
            }
            return refuse("the licence server refused the key (HTTP " + response.statusCode() + ")");
        } catch (IOException | IllegalArgumentException e) {
            return refuse("the licence server " + server + " did not answer: " + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            return refuse("the licence check was interrupted");
        }
    }

    private boolean refuse(String reason) {
        plugin.getLogger().severe("[BELVELIX Clear] Licence invalid: " + reason + " - Contact examplesupport");
        return false;
    }

    public boolean isLicenseValid() {
        return licenseValid;
    }
}
