package com.cynedor.ui;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.TextArea;
import com.cynedor.xware.Platform;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Draws its own text word by word, so the tokens from setText(String) or setWords control both wrapping
 * and bold.
 */
public class WrappingLabel extends  TextArea {
    private Font normalFont;
    private Font boldFont;
    private int maxLines;
    private Vector words;
    private boolean hasWords;
    private int boldOffset;
    private boolean bold;
    private boolean centered = false;

    public WrappingLabel () {
        super();
        initStyles();
    }
     
     /**
      * centered must be assigned before initStyles, which uses it to choose the small or the medium
      * size for the normal font.
      */
     public WrappingLabel (boolean centered){
        super();
        this.centered=centered;
         initStyles();
     }

    public WrappingLabel (String text) {

        super();
        initStyles();
        setText(text);

    }

    private void initStyles() {
        if(centered){
            normalFont = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }else {
            normalFont = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        boldFont = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // The difference in getHeight() between the fonts. For example, 20 for bold and 17 for normal
        // gives 3, which is added to y for normal words.
        boldOffset = boldFont.getHeight() - normalFont.getHeight();

        setUIID("Label");
        setEditable(false);
        // -1 means no line limit. Only setRows(int) changes it.
        maxLines  = -1;
        hasWords = false;
 
        
    }

    @Override
    public void setRows(int lines) {

        // Kept here because paint(Graphics) checks it to stop drawing.
        maxLines = lines;
        super.setRows(lines);

    }

    @Override
    public void setText(String text){

        super.setText(text);

        // A new list is built on every call. For blank text it stays empty, hasWords keeps its old
        // value and the draw loop runs zero times.
        words = new Vector();
        if (!Platform.isBlank(text)){

            // Spaces and angle brackets both split tokens, so "<b>bold</b>" yields "b", "bold" and
            // "/b".
            StringTokenizer t = new StringTokenizer(text, " <>");
            
            while ( t.hasMoreTokens()){
                String token = t.nextToken().trim();
                if (!token.equals("")){
                    words.addElement(token);
                }
            }
            hasWords = words.size() > 0;
        }
    }

    /**
     * Keeps the caller's vector itself, so later changes to it show on the next paint. null stops
     * all drawing.
     */
    public void setWords(Vector words) {

        if (words == null){
        
            hasWords = false;
            this.words = null;
        
        }else {
            this.words = words;
            hasWords = this.words.size() > 0;
        }
    }

    /**
     * Draws the words with wrapping; the tokens "b" and "/b" switch bold on
     * and off, and a "-" is skipped where it would end a line.
     */
    @Override
    public void paint(Graphics g) {

        if (!hasWords){
            return;
        }
        
        int x = getX();
        int y = getY();
        int right = getX() + getWidth();
        int count = words.size();
        
        // Every paint starts in the normal font and style color, whatever font and color the last
        // paint ended in.
        Font curfont = normalFont;
        bold = false;
        g.setColor(getUnselectedStyle().getFgColor());
        g.setFont(curfont);
        int lines = 1;
        for (int i = 0; i < count; i++){
            String w = (String) words.elementAt(i);
             if (w.equals("b")){
                curfont =  boldFont;
                g.setFont(curfont);
                // On iOS 7 and later, bold words are drawn in black unless the style color is
                // 0xffffff.
                if (Platform.isIos7Plus() && getUnselectedStyle().getFgColor() != 0xffffff) {
                    g.setColor(0x000000);
                }
                bold = true;
            } else if (w.equals("/b")){
                curfont = normalFont;
                g.setFont(curfont);
                g.setColor(getUnselectedStyle().getFgColor());
                bold = false;
            }else {
                boolean lastWord = w.equals("-");
                int w1 = curfont.stringWidth(w);
                // The fit test uses the width without the trailing space. With a line limit, a "-"
                // that does not fit is dropped, and drawing stops once the limit is passed.
                if (x + w1 > right){
                    if (maxLines!= -1 ) {
                        if (lastWord) {
                            continue;
                        }                        
                        lines++;
                        if (lines > maxLines){
                            break;
                        }
                    }
                    x = getX();
                    // The line step is always boldFont.getHeight(), whichever font the current word uses.
                    y += boldFont.getHeight();
                    
                }

                // w2 includes the trailing space, so x moves past it before the next word.
                w +=  " ";

                int w2 = curfont.stringWidth(w);

                
                // A "-" is skipped when the next word would not fit after it. A "-" that is the
                // final token is always drawn.
                if (lastWord && i+1 != count ) {
                    
                    int nextWidth  = curfont.stringWidth((String) words.elementAt(i+1));
                    if (x + w2 + nextWidth > right ){
                        continue;
                    }

                }
                
                if (bold){
                    g.drawString(w, x, y);
                }else {
                   // Normal-font words are drawn boldOffset lower than bold ones.
                   g.drawString(w, x, y + boldOffset);            
                }
                x += w2;
                
             
            }

        }
    }
    
}
