/*
 * Gson target for server branding data: nested logo images in three sizes plus a powered-by text.
 * The getters flatten that nesting into plain URL strings and return null wherever a level is
 * absent.
 */
package com.teldetia.android.models;

import com.teldetia.android.utils.Utils;
import com.google.gson.annotations.SerializedName;

public class BrandingOptions
{
    @SerializedName("logo_image")
    LogoImages logoImages;

    @SerializedName("powered_by")
    String poweredBy;


    /**
     * Picks the large logo when Utils.isLargeResolution is true and the medium one otherwise, with
     * no fallback between sizes. A large screen that has only a medium image gets null.
     */
    public String getLogoImageUrl()
    {
        if (logoImages == null)
        {
            return null;
        }
        return Utils.isLargeResolution() ? logoImages.logoImageLarge != null ? logoImages.logoImageLarge.getImageUrl() : null : logoImages.logoImageMedium != null ? logoImages.logoImageMedium.getImageUrl() : null;
    }

    public String getLogoThumbnail()
    {
        // Null when either the image group or the thumbnail entry is missing.
        return logoImages != null && logoImages.logoImageThumbnail != null ? logoImages.logoImageThumbnail.getImageUrl() : null;
    }

    public String getPoweredBy()
    {
        return poweredBy;
    }

    /**
     * Holds one LogoImage for each size key, and any of them may be null when the response omits
     * it.
     */
    public class LogoImages
    {
        @SerializedName("image_thumbnail")
        LogoImage logoImageThumbnail;

        @SerializedName("image_medium")
        LogoImage logoImageMedium;

        @SerializedName("image_large")
        LogoImage logoImageLarge;

        public LogoImage getLogoImageLarge()
        {
            return logoImageLarge;
        }

        public LogoImage getLogoImageMedium()
        {
            return logoImageMedium;
        }

        public LogoImage getLogoImageThumbnail()
        {
            return logoImageThumbnail;
        }
    }
}
