package com.teldetia.android.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teldetia.android.R;

/**
 *
 * A view which collapses the text to a certain threshold and displays an ellipsis.  Clicking on the
 * view expands or collapses the text as desired.
 */
public class ExpandableTextView extends TextView {
    private static final int DEFAULT_TRIM_LENGTH = 150;
    private static final String ELLIPSIS_DOTS = "...";

    private final String ellipsis;

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    /**
     * Starts true, so text first shows trimmed; each click flips it.
     */
    private boolean isTrimmed = true;
    private int trimLength;

    public ExpandableTextView(final Context context) {
        this(context, null);
    }

    /**
     * Constructor for ExpandableTextView
     * @param context Context
     * @param attrs   Attribute set including the ExpandableTextView styled configs
     */
    public ExpandableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ellipsis = context.getString(R.string.ellipsis);

        // Obtain the values of the custom configuration
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Without trimLength, 150 characters is the threshold.
        trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        // Recycled right after reading, as TypedArray must not be used once returned.
        a.recycle();
        setText(originalText, bufferType);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isTrimmed = !isTrimmed;
                setText();
            }
        });
    }

    /**
     * Sets the text in regard of whether it is trimmed or not
     */
    private void setText() {
        // Calls super so the override does not run again and replace originalText with the trimmed
        // text.
        super.setText(getDisplayableText(), bufferType);
    }

    /**
     * Gets the displayable text
     * @return CharSequence displayable text from trimming or not
     */
    private CharSequence getDisplayableText() {
        return isTrimmed ? trimmedText : originalText;
    }

    /**
     * Overrides regular setText and instead sets the text with whether or not it is trimmed
     * @param text CharSequence text to be set
     * @param bufferType BufferType used when displaying the text
     */
    @Override
    public void setText(final CharSequence text, final BufferType bufferType) {
        originalText = text;
        // Must follow the assignment above, since getTrimmedText reads originalText.
        trimmedText = getTrimmedText(originalText);
        this.bufferType = bufferType;
        setText();
    }

    /**
     * Gets the trimmed text based off of the set trim length for the ExpandableTextView
     * @param text CharSequence text to be trimmed
     * @return CharSequence trimmed version of text
     */
    private CharSequence getTrimmedText(final CharSequence text) {
        // Null text, or text of up to trimLength characters, is shown as is, and clicking changes
        // nothing. So is text that TextView's constructor sets from the layout before the fields
        // here are read; the constructor trims it once they are.
        if (text == null || ellipsis == null || text.length() <= trimLength) {
            return originalText;
        }

        SpannableString ellipsisSpannableString = new SpannableString(this.ellipsis);
        ellipsisSpannableString.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, ellipsisSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Keeps trimLength + 1 characters: with 150 and a 200-character text, 151 characters, then
        // "...", the grey ellipsis and a newline.
        return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ELLIPSIS_DOTS).append(ellipsisSpannableString).append("\n");
    }
}
