/*
 * Fills an HTML report template with the fields of one audio record. buildHtml finds each "[[$"
 * placeholder and strips option flags from its name. It maps the remaining name to a database
 * column or a computed value, such as the joined CLASSICAL credits or an image data URI. It then
 * post-processes that value (upper case, zero blanking, conditional text, substring, HTML
 * escaping) and splices it in place. The search position moves past each inserted value, and a
 * final pass removes leftover line-break markers.
 */
package com.cynedor.xware.audioware;

import com.codename1.ui.Image;
import com.codename1.util.StringUtil;
import com.cynedor.ui.PageView;
import com.cynedor.xware.AppResources;
import com.cynedor.xware.DatabaseHandle;
import com.cynedor.xware.DetailForm;
import com.cynedor.xware.Platform;

public class ReportDetailForm extends DetailForm {
    // Replaces every "[[$NAME...]]" placeholder in the template with the matching field of the row.
    // Supported flags: -U (upper case), -H=text (text if the field is not blank), -S=n (start), -L=n (length).
    @Override
    protected String buildHtml( String[] row, byte[] imageFile, String html ) {
        int i, pos, k;
        String expand = "";
        String head = "";
        String attr = "";
        String rest;
        String value = "";
        
        int upperCase;
        int substrStart;
        int substrLength;
        String ifNotBlankText;
        boolean escapeValue;
        boolean breakLines;
        // where the next search for a placeholder starts
        int from = 0;

        // Each pass replaces only the first remaining placeholder and rebuilds html from scratch,
        // so the loop ends once no "[[$" is left. A record's value is not searched again, while
        // -H text from the template is.
        while ( (pos = html.indexOf( "[[$", from )) != -1 ) {
            // Option state is reset for every placeholder so flags on one placeholder never carry
            // over to the next.
            upperCase = 0;
            substrStart=-1;
            substrLength=-1;
            ifNotBlankText = "";
            // Values are escaped unless the IMAGE, IMAGESIZE or -H cases turn this off, because
            // those insert markup or attribute text.
            escapeValue = true;
            breakLines = false;
            // Example: "ab[[$TITLE]]cd" gives pos 2, head "ab" and expand "TITLE]]cd"; with k =
            // 5, attr is "TITLE" and rest is "cd".
            head = html.substring( 0, pos );
            expand = html.substring( pos + 3 );
            attr = "";
            value = "";
            // A result of -1 leaves attr and rest empty, so the placeholder and all
            // template text after it are dropped from the output.
            k = findMatchingEnd( expand );

            if ( k != -1 ) {
                // attr is the placeholder text, rest the template after it
                rest = expand.substring( k + 2 );
                attr = expand.substring( 0, k );
            } else
                rest = "";

            // -U is stripped before -H= is split off, so a "-U" anywhere in the placeholder, even
            // inside the -H text, sets upper case and is removed.
            i = attr.indexOf( "-U" );
            if ( i != -1 ) {
                upperCase = 1;
                attr = attr.substring( 0, i ) + attr.substring( i + 2 );
            }

            // -H= takes everything after it as the text and cuts attr there, so it has to be the
            // last option; -S=, -L= or -Y written after it become part of the text.
            i = attr.indexOf( "-H=" );
            if ( i != -1 ) {
                ifNotBlankText = attr.substring( i + 3 );
                attr = attr.substring( 0, i );
            }

            // A bare -H without text is removed and changes nothing, since ifNotBlankText stays
            // empty.
            i = attr.indexOf( "-H" );
            if ( i != -1 )
                attr = attr.substring( 0, i ) + attr.substring( i + 2 );

            // The number runs up to the next '-' or the end of attr and is spliced out, keeping
            // any later options; "TITLE-S=2-L=3" gives s "2" and leaves attr "TITLE-L=3". A number
            // that fails to parse leaves substrStart at -1, so the option is ignored.
            i = attr.indexOf( "-S=" );
            if ( i != -1 ) {
                String s = attr.substring( i + 3 );
                pos = s.indexOf( "-");
                if ( pos != -1 ) {
                    s = s.substring( 0, pos );
                    attr = attr.substring( 0, i ) + attr.substring( i + 3 + pos );
                } else {
                    attr = attr.substring( 0, i ) + attr.substring( i + 3 + s.length() );
                }
                try {
                    substrStart = Integer.parseInt( s );
                } catch ( NumberFormatException e ) { }
            }

            // Parsed like -S=; continuing the example, "TITLE-L=3" gives length 3 and leaves attr
            // "TITLE".
            i = attr.indexOf( "-L=" );
            if ( i != -1 ) {
                String s = attr.substring( i + 3 );
                pos = s.indexOf( "-");
                if ( pos != -1 ) {
                    s = s.substring( 0, pos );
                    attr = attr.substring( 0, i ) + attr.substring( i + 3 + pos );
                } else {
                    attr = attr.substring( 0, i ) + attr.substring( i + 3 + s.length() );
                }
                try {
                    substrLength = Integer.parseInt( s );
                } catch ( NumberFormatException e ) { }
            }

            i = attr.indexOf( "-Y" );
            if ( i != -1 ) {
                // the -Y flag is accepted but has no effect here
                attr = attr.substring( 0, i ) + attr.substring( i + 2 );
            }

            // Each known name reads one column of row, several under a different column name (WORK
            // reads WORK_TITLE, LABEL reads PUBLISHER, RATING reads MY_RATING). An unknown name
            // leaves value empty but still goes through the steps after the lookup.
            if ( !attr.equals( "" ) ) {

				 if ( attr.equals( "ROWKEY" ) ) {
				 	value = DatabaseHandle.findValue( row, "_id" );
				} else if ( attr.equals( "TITLE" ) ) {
					 value = DatabaseHandle.findValue( row, "TITLE" );
				} else if ( attr.equals( "ARTIST" ) ) {
					value = DatabaseHandle.findValue( row, "ARTIST" );
				} else if ( attr.equals( "COMPOSER" ) ) {
					value = DatabaseHandle.findValue( row, "COMPOSER" );
				} else if ( attr.equals( "CONDUCTOR" ) ) {
					value = DatabaseHandle.findValue( row, "CONDUCTOR" );
				} else if ( attr.equals( "ORCHESTRA" ) ) {
					value = DatabaseHandle.findValue( row, "ORCHESTRA" );
				} else if ( attr.equals( "SOLOIST" ) ) {
					value = DatabaseHandle.findValue( row, "SOLOIST" );
				} else if ( attr.equals( "WORK" ) ) {
					value = DatabaseHandle.findValue( row, "WORK_TITLE" );
				} else if ( attr.equals( "CLASSICAL" ) ) {
					// CLASSICAL joins the four credit fields as returned by getValueWithSuffix and
					// cuts the last two characters from the joined text; when all four are blank
					// the value stays empty.
					value = "";
					String composer = DatabaseHandle.getValueWithSuffix( row, "COMPOSER" );
					String conductor = DatabaseHandle.getValueWithSuffix( row, "CONDUCTOR");
					String orchestra = DatabaseHandle.getValueWithSuffix( row, "ORCHESTRA" );
					String soloist = DatabaseHandle.getValueWithSuffix( row, "SOLOIST");
					if ( !Platform.isBlank( composer ) || !Platform.isBlank( conductor ) || !Platform.isBlank( orchestra ) || !Platform.isBlank( soloist ) ) {
						value = composer + conductor + orchestra + soloist;
						value = value.substring( 0, value.length() - 2 );
					}

				} else if ( attr.equals( "LABEL" ) ) {
					value = DatabaseHandle.findValue( row, "PUBLISHER" );
				} else if ( attr.equals( "DATE" ) ) {
					value = DatabaseHandle.findValue( row, "RELEASE_DATE" );
				} else if ( attr.equals( "COPYDATE" ) ) {
					value = DatabaseHandle.findValue( row, "COPYRIGHT_DATE" );
				} else if ( attr.equals( "RUNNINGTIME" ) ) {
					value = DatabaseHandle.findValue( row, "RUNNING_TIME" );
				} else if ( attr.equals( "LANGUAGE" ) ) {
					value = DatabaseHandle.findValue( row, "CONTENT_LANGUAGE" );
				} else if ( attr.equals( "COPIES" ) ) {
					value = DatabaseHandle.findValue( row, "COPIES" );
				} else if ( attr.equals( "BARCODE" ) ) {
					value = DatabaseHandle.findValue( row, "BARCODE" );
				} else if ( attr.equals( "UPC" ) ) {
					value = DatabaseHandle.findValue( row, "UPC" );
				} else if ( attr.equals( "LCCN" ) ) {
					value = DatabaseHandle.findValue( row, "LCCN" );
				} else if ( attr.equals( "DEWEY" ) ) {
					value = DatabaseHandle.findValue( row, "DEWEY" );
				} else if ( attr.equals( "CALLNUM" ) ) {
					value = DatabaseHandle.findValue( row, "CALL_NUMBER" );
				} else if ( attr.equals( "USERNUM" ) ) {
					value = DatabaseHandle.findValue( row, "USER_NUMBER" );
				} else if ( attr.equals( "FORMAT" ) ) {
					value = DatabaseHandle.findValue( row, "FORMAT" );
				} else if ( attr.equals( "SERIES" ) ) {
					value = DatabaseHandle.findValue( row, "SERIES" );
				} else if ( attr.equals( "SOUND" ) ) {
					value = DatabaseHandle.findValue( row, "SOUND" );
				} else if ( attr.equals( "RATING" ) ) {
					value = DatabaseHandle.findValue( row, "MY_RATING" );
				} else if ( attr.equals( "CONDITION" ) ) {
					value = DatabaseHandle.findValue( row, "ITEM_CONDITION" );
				} else if ( attr.equals( "COVERCONDITION" ) ) {
					value = DatabaseHandle.findValue( row, "COVER_CONDITION" );
				} else if ( attr.equals( "CATEGORY1" ) ) {
					value = DatabaseHandle.findValue( row, "CATEGORY1" );
				} else if ( attr.equals( "CATEGORY2" ) ) {
					value = DatabaseHandle.findValue( row, "CATEGORY2" );
				} else if ( attr.equals( "CATEGORY3" ) ) {
					value = DatabaseHandle.findValue( row, "CATEGORY3" );
				} else if ( attr.equals( "LOCATION" ) ) {
					value = DatabaseHandle.findValue( row, "LOCATION" );
				} else if ( attr.equals( "KEYWORDS" ) ) {
					value = DatabaseHandle.findValue( row, "KEYWORDS" );
				} else if ( attr.equals( "PLAYED" ) ) {
					value = DatabaseHandle.findValue( row, "PLAYED_COUNT" );
				} else if ( attr.equals( "LASTPLAYEDDATE" ) ) {
					value = DatabaseHandle.findValue( row, "DATE_LAST_PLAYED" );
				} else if ( attr.equals( "PLAYLIST" ) ) {
					// PLAYLIST, FAVORITE and OUTOFPRINT pass the stored value through formatYesNo
					// instead of showing it raw.
					value = formatYesNo( DatabaseHandle.findValue( row, "PLAYLIST" ) );
				} else if ( attr.equals( "PRODUCTINFO" ) ) {
					value = DatabaseHandle.findValue( row, "PRODUCT_INFO" );
					// breakLines is set only here and for COMMENTS, so only these two fields turn
					// newlines into <BR>.
					breakLines = true;
				} else if ( attr.equals( "COMMENTS" ) ) {
					value = DatabaseHandle.findValue( row, "MY_COMMENTS" );
					breakLines = true;
				} else if ( attr.equals( "DATEENTERED" ) ) {
					value = DatabaseHandle.findValue( row, "DATE_ENTERED" );
				} else if ( attr.equals( "DATEUPDATED" ) ) {
					value = DatabaseHandle.findValue( row, "DATE_LAST_UPDATED" );
				} else if ( attr.equals( "SOURCE" ) ) {
					value = DatabaseHandle.findValue( row, "SOURCE" );
				} else if ( attr.equals( "CATALOGNUM" ) ) {
					value = DatabaseHandle.findValue( row, "CATALOG_NUMBER" );
				} else if ( attr.equals( "RECORDINGTYPE" ) ) {
					value = DatabaseHandle.findValue( row, "RECORDING_TYPE" );
				} else if ( attr.equals( "RECORDINGDATE" ) ) {
					value = DatabaseHandle.findValue( row, "RECORDING_DATE" );
				} else if ( attr.equals( "RECORDINGPLACE" ) ) {
					value = DatabaseHandle.findValue( row, "RECORDING_PLACE" );
				} else if ( attr.equals( "PURCHASEPRICE" ) ) {
					value = DatabaseHandle.findValue( row, "PURCHASE_PRICE" );
				} else if ( attr.equals( "PURCHASEDATE" ) ) {
					value = DatabaseHandle.findValue( row, "PURCHASE_DATE" );
				} else if ( attr.equals( "PURCHASEPLACE" ) ) {
					value = DatabaseHandle.findValue( row, "PURCHASE_PLACE" );
				} else if ( attr.equals( "LISTPRICE" ) ) {
					value = DatabaseHandle.findValue( row, "LIST_PRICE" );
				} else if ( attr.equals( "VALUE" ) ) {
					value = DatabaseHandle.findValue( row, "ITEM_VALUE" );
				} else if ( attr.equals( "VALUEDATE" ) ) {
					value = DatabaseHandle.findValue( row, "VALUATION_DATE" );
				} else if ( attr.equals( "FAVORITE" ) ) {
					value = formatYesNo( DatabaseHandle.findValue( row, "FAVORITE" ) );
				} else if ( attr.equals( "OUTOFPRINT" ) ) {
					value = formatYesNo( DatabaseHandle.findValue( row, "OUT_OF_PRINT" ) );
				} else if ( attr.equals( "DISKCOUNT" ) ) {
					value = DatabaseHandle.findValue( row, "DISK_COUNT" );
				} else if ( attr.equals( "OWNER" ) ) {
					value = DatabaseHandle.findValue( row, "OWNER" );
				} else if ( attr.equals( "PURCHASEDATE" ) ) {
					value = DatabaseHandle.findValue( row, "PURCHASE_DATE" );
				} else if ( attr.equals( "PURCHASEPLACE" ) ) {
					value = DatabaseHandle.findValue( row, "PURCHASE_PLACE" );
				} else if ( attr.equals( "PURCHASEPRICE" ) ) {
					value = DatabaseHandle.findValue( row, "PURCHASE_PRICE" );
				} else if ( attr.equals( "ASIN" ) ) {
					value = DatabaseHandle.findValue( row, "AM_ASIN" );
				} else if ( attr.equals( "STATUS" ) ) {
					value = DatabaseHandle.findValue( row, "STATUS" );
				} else if ( attr.equals( "WANTSTATUS" ) ) {
					// WANTSTATUS shows the STATUS text only when it equals WANT, ignoring case;
					// any other status gives an empty value.
					value = DatabaseHandle.findValue( row, "STATUS" );
					if ( !value.equalsIgnoreCase( "WANT" ) )
						value = "";
				} else if ( attr.equals( "EXTERNALID" ) ) {
					value = DatabaseHandle.findValue( row, "EXTERNAL_ID" );
				} else if ( attr.equals( "IMAGE" ) ) {

					// IMAGE emits a data URI of the record's image bytes, or of placeholderImage
					// when the record has none, always typed image/png, and the URI is inserted
					// unescaped.
					escapeValue = false;
					if ( imageFile != null )
						value = PageView.toDataUri( imageFile, "image/png" );
					else
						value = PageView.toDataUri( placeholderImage, "image/png" );

				} else if ( attr.equals( "IMAGESIZE" ) ) {

					escapeValue = false;

					// Size attributes are produced only when there is an image and the pf.cn.di
					// preference is on, and each dimension is doubled: a 150 by 200 image gives
					// width="300" height="400". Otherwise the value is empty and the template gets
					// no size.
					if ( ( imageFile != null ) && AppResources.getBoolean( "pf.cn.di", false ) ) {

						Image image = Image.createImage(imageFile, 0, imageFile.length);
						value = "width=\"" + String.valueOf( image.getWidth() * 2 ) + "\" height=\"" + String.valueOf( image.getHeight() * 2 ) + "\"";

					}

				} else if ( attr.equals( "USERN1" ) ) {
					// USERN1 to USERN10 pass the stored USERn value to getLabelOrDefault with the
					// zero-based index n-1.
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER1" ), 0 );
				} else if ( attr.equals( "USERN2" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER2" ), 1 );
				} else if ( attr.equals( "USERN3" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER3" ), 2 );
				} else if ( attr.equals( "USERN4" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER4" ), 3 );
				} else if ( attr.equals( "USERN5" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER5" ), 4 );
				} else if ( attr.equals( "USERN6" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER6" ), 5 );
				} else if ( attr.equals( "USERN7" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER7" ), 6 );
				} else if ( attr.equals( "USERN8" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER8" ), 7 );
				} else if ( attr.equals( "USERN9" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER9" ), 8 );
				} else if ( attr.equals( "USERN10" ) ) {
					value = DatabaseHandle.getLabelOrDefault( DatabaseHandle.findValue( row, "USER10" ), 9 );
				} else if ( attr.equals( "USER1" ) ) {
					value = DatabaseHandle.findValue( row, "USER1" );
				} else if ( attr.equals( "USER2" ) ) {
					value = DatabaseHandle.findValue( row, "USER2" );
				} else if ( attr.equals( "USER3" ) ) {
					value = DatabaseHandle.findValue( row, "USER3" );
				} else if ( attr.equals( "USER4" ) ) {
					value = DatabaseHandle.findValue( row, "USER4" );
				} else if ( attr.equals( "USER5" ) ) {
					value = DatabaseHandle.findValue( row, "USER5" );
				} else if ( attr.equals( "USER6" )) {
					value = DatabaseHandle.findValue( row, "USER6" );
				} else if ( attr.equals( "USER7" )) {
					value = DatabaseHandle.findValue( row, "USER7" );
				} else if ( attr.equals( "USER8" )) {
					value = DatabaseHandle.findValue( row, "USER8" );
				} else if ( attr.equals( "USER9" )) {
					value = DatabaseHandle.findValue( row, "USER9" );
				} else if ( attr.equals( "USER10" )) {
					value = DatabaseHandle.findValue( row, "USER10" );

                } else if ( attr.equals( "TRACKS" ) ) {
                    value = DatabaseHandle.findValue( row, "TRACKS" );

                }

            	// Upper-casing runs before the zero checks and the -H test, so it changes the
            	// value compared and inserted but never the -H text.
            	if ( upperCase == 1 )
                	value = value.toUpperCase();

                // The exact strings "0", "0.00" and "$0.00" are blanked, so zero counts and prices
                // print nothing and also count as blank for the -H test below.
                if ( !Platform.isBlank( value ) ) {
                	if ( value.equals( "0" ) )
                    	value = "";
                	else
                    	if ( value.equals( "0.00" ) )
                    		value = "";
                		else
                    		if ( value.equals( "$0.00" ) )
                    			value = "";
                }


            	// With -H text the field only decides whether the text appears: a nonblank value
            	// is replaced by the raw, unescaped text, and a blank one by nothing.
            	if ( !Platform.isBlank( ifNotBlankText ) ) {
                	escapeValue = false;
                	if ( !Platform.isBlank( value ) )
                    	value = ifNotBlankText;
                	else
                    	value = "";
				}

                // Apply the -S= start and -L= length options
                if ( substrStart != -1 ) {
                	// Start is applied before length, and a start at or past the end keeps the
                	// whole value rather than emptying it: "Beethoven" with -S=3 gives "thoven",
                	// then -L=4 gives "thov", while -S=20 keeps "Beethoven".
                	if ( substrStart < value.length() )
                    	value = value.substring( substrStart );
				}
                if ( substrLength != -1 ) {
                	// A length at or beyond the value's length leaves it unchanged.
                	if ( substrLength < value.length() )
                    	value = value.substring( 0, substrLength );
				}

                // Escaping runs before the newline replacement so the inserted <BR> tags are not
                // escaped themselves.
                if ( escapeValue ) {
                	value = escapeHtml( value );
                	if ( breakLines )
                		value = StringUtil.replaceAll( value, "\n", "<BR>" );
                }
            } else
                value = "";

			// A null value, which escapeHtml passes through, removes the placeholder with nothing
			// in its place.
			if ( value != null )
            	html = head + value + rest;
            else
            	html = head + rest;
            // html.length() - rest.length() equals head.length() + value.length(); with head "ab",
            // value "Sonata" and rest "cd" the next search starts at 8, just past the inserted
            // value.
            from = Platform.isBlank( ifNotBlankText ) ? html.length() - rest.length() : pos;
        }
        // Removes every "\n<bR>\n", matched case-sensitively in exactly that mixed case, and
        // repeats until none is left.
        while ( (i = html.indexOf( "\n<bR>\n" )) != -1 )
            html =  StringUtil.replaceAll( html, "\n<bR>\n", "" );

        return html;
    }

    /**
     * Escapes the five characters with meaning in HTML text and quoted attributes; null passes
     * through. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml( String s ) {
        if ( s == null )
            return null;
        StringBuilder sb = new StringBuilder( s.length() );
        for ( int n = 0; n < s.length(); n++ ) {
            char c = s.charAt( n );
            switch ( c ) {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                // All other characters, newlines included, are copied unchanged, which keeps the
                // "\n" that buildHtml later turns into <BR>.
                default: sb.append( c );
            }
        }
        return sb.toString();
    }


}
