package com.zenrimex.android.sdk.ads.formats;

import android.graphics.Color;

import com.zenrimex.android.sdk.ads.utils.device.PhoneInfoGetter;

/**
 * Immutable set of native ad display options; every field is copied once from a Builder and has no
 * setter.
 */
public final class YumiNativeAdOptions {

	/**
	 * Specifies whether image assets of an ad should be downloaded. Defaults to true.
	 */
	private final boolean isDownloadImage;

	/**
	 * Specifies where in the UI an Ad Choices icon will be placed if shown on
	 * Yumi native ads.
	 */
	private final int adChoicesPosition;

	/**
	 * Specifies where in the UI an Ad Attribution will be placed if shown on
	 * Yumi native ads.
	 *
	 */
	private final int adAttributionPosition;
	/**
	 * Specifies the text if shown on Yumi native ads.
	 *
	 */
	private final String adAttributionText;

	/**
	 * Specifies the text color if shown on Yumi native ads.
	 *
	 */
	private final int adAttributionTextColor;

	/**
	 * Background color drawn behind the Ad Attribution text; defaults to black at alpha 90.
	 */
	private final int adAttributionBackgroundColor;

	/**
	 * Specifies the text size if shown on Yumi native ads.
	 *
	 */
	private final int adAttributionTextSize;

	/**
	 * Specifies that the Ad Attribution will not be shown, The default value is false.
	 */
	private final boolean hideAdAttribution;
	/**
	 * A position indicating the top left corner of a screen.
	 */
	public static final int POSITION_TOP_LEFT = 0;
	/**
	 * A position indicating the top right corner of a screen.
	 */
	public static final int POSITION_TOP_RIGHT = 1;
	/**
	 * A position indicating the bottom left corner of a screen.
	 */
	public static final int POSITION_BOTTOM_LEFT = 3;
	/**
	 * A position indicating the bottom right corner of a screen.
	 */

	public static final int POSITION_BOTTOM_RIGHT = 2;
	/**
	 * Copies every Builder field, so later changes to the Builder do not affect options already
	 * built.
	 */
	private YumiNativeAdOptions(Builder builder) {
		isDownloadImage = builder.isDownloadImage;
		adChoicesPosition = builder.adChoicesPosition;
		adAttributionPosition = builder.adAttributionPosition;
		adAttributionText = builder.adAttributionText;
		adAttributionTextColor = builder.adAttributionTextColor;
		adAttributionTextSize = builder.adAttributionTextSize;
		hideAdAttribution = builder.hideAdAttribution;
		adAttributionBackgroundColor = builder.adAttributionBackgroundColor;
	}

	public boolean getIsDownloadImage() {
		return isDownloadImage;
	}

	public int getAdChoicesPosition() {
		return adChoicesPosition;
	}

	public int getAdAttributionPosition() {
		return adAttributionPosition;
	}

	public String getAdAttributionText() {
		return adAttributionText;
	}

	public int getAdAttributionTextColor() {
		return adAttributionTextColor;
	}

	public int getAdAttributionBackgroundColor() {
		return adAttributionBackgroundColor;
	}

	public int getAdAttributionTextSize() {
		return adAttributionTextSize;
	}

	public boolean getHideAdAttribution(){
		return hideAdAttribution;
	}
	/**
	 * A builder used to create a YumiNativeAdOptions by build.
	 */
	public static final class Builder {

		/**
		 * Defaults: images downloaded, Ad Choices top right, attribution top left, white text size
		 * 10, attribution shown.
		 */
		private boolean isDownloadImage = true;
		private int adChoicesPosition = POSITION_TOP_RIGHT;
		private int adAttributionPosition = POSITION_TOP_LEFT;
		/**
		 * Evaluated when each Builder is created, so the default text follows the device language
		 * at that moment: "广告" for any "zh" language, otherwise "AD".
		 */
		private String adAttributionText = (PhoneInfoGetter.getLanguage().startsWith("zh"))?"广告":"AD";
		private int adAttributionTextColor = Color.argb(255, 255 ,255,255);
		/**
		 * Alpha 90 of 255 gives a semi-transparent black, about 35% opaque.
		 */
		private int adAttributionBackgroundColor = Color.argb(90, 0 ,0,0);
		private int adAttributionTextSize = 10;
		private boolean hideAdAttribution;
		{
			hideAdAttribution = false;
		}
		/**
		 * sets if need download icon and image of an ad.
		 *
		 * @param isDownloadImage specifies whether image assets should be downloaded. Defaults to true.
		 */
		public Builder setIsDownloadImage(boolean isDownloadImage) {
			this.isDownloadImage = isDownloadImage;
			return this;
		}

		/**
		 * Specifies where in the UI an Ad Choices icon will be placed if shown on
		 * Yumi native ads.
		 *
		 * @param position the position of the icon.
		 */
		public Builder setAdChoicesPosition(int position) {
			this.adChoicesPosition = position;
			return this;
		}
		/**
		 * Specifies where in the UI an Ad Attribution will be placed if shown on
		 * Yumi native ads.
		 *
		 * @param position the position of the text.
		 */
		public Builder setAdAttributionPosition(int position) {
			this.adAttributionPosition = position;
			return this;
		}
		/**
		 * No null or empty check is made; the value is stored as given.
		 */
		public Builder setAdAttributionText(String text) {
			this.adAttributionText = text;
			return this;
		}
		public Builder setAdAttributionTextColor(int color) {
			this.adAttributionTextColor = color;
			return this;
		}
		/**
		 * Size is stored unvalidated; zero or negative values pass through to build().
		 */
		public final Builder setAdAttributionTextSize(int size) {
			this.adAttributionTextSize = size;
			return this;
		}
		public final Builder setAdAttributionBackgroundColor(int color) {
			this.adAttributionBackgroundColor = color;
			return this;
		}
		public Builder setHideAdAttribution(boolean hideAdAttribution) {
			this.hideAdAttribution = hideAdAttribution;
			return this;
		}
		/**
		 * Each call creates a new instance, so one Builder can produce several options objects.
		 */
		public YumiNativeAdOptions build() {
			return new YumiNativeAdOptions(this);
		}
	}
}
