package com.evnotia.poolpoll.helper;

/**
 * poolpoll's REST client: the same as pollparty's, under this package.
 */
public class ZaptoRequestAsync extends com.evnotia.pollparty.helper.ZaptoRequestAsync {

	public ZaptoRequestAsync(String url) {
		super(url);
	}

}
