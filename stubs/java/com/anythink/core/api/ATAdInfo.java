// Stand-in for the TopOn (AnyThink) ad SDK's ATAdInfo: describes the ad an event is about.
package com.anythink.core.api;

public class ATAdInfo {
}
