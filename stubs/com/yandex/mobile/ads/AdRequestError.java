// Stand-in for the Yandex Mobile Ads SDK's load error (the SDK is not served here).
package com.yandex.mobile.ads;

public class AdRequestError {
}
