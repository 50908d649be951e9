/*
 * Shows wrapped text on a full-screen canvas that scrolls line by line and has a single back soft
 * button. setText splits a string into the lines array by measured width. paint draws from
 * currentLine until the text area bottom and records where it stopped in lastVisibleLine, which
 * keyPressed then uses to limit scrolling down. Pointer input is turned into key calls: a
 * bottom-right tap acts as releasing key -7, and vertical drags act as pressing key -2 or -1.
 * Releasing a soft key hands the stored Command to the registered listener. showNotify clears the
 * menu list's images before loading this screen's own, and hideNotify drops them again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreForm extends Canvas
{
	private String title;
		/**
		 * Starts with five slots and grows by five through ensureCapacity; after setText only the
		 * first lineCount entries hold text.
		 */
		private String [] lines={null,null,null,null,null};
		/**
		 * Index of the first line drawn; setText resets it to 0 and keyPressed moves it.
		 */
		private int currentLine;
		private int lineCount ;
		private int totalLines ;
		/**
		 * One past the index of the last line drawn by the latest multi-line paint, so scrolling
		 * down depends on a paint having run.
		 */
		private int lastVisibleLine;
	    private String emptyMessage="No Data ";
	    private Command selectCommand;
	    private Command backCommand;
	    private CommandListener listener;
	    private int canvasWidth ;
	    private int canvasHeight ;
	   
	    private int tx=6;
	    
	   private Font font
	    	=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      private int height=getHeight();
    
	private Image backgroundImage;
	private Image firstCharacterImage;
	
	private Image backImage = null;
		private boolean backReleased = true;

		private int textSize = 14;
		private int buttonYOffset = 32;
		private int backX = 288;
		private int lineHeight = 20;
		/**
		 * Overwritten by layout, which the constructor and showNotify both call.
		 */
		private int startY = 65;
		private Joints host;
		/**
		 * Together with backHitHeight, this sets the bottom-right tap area, measured back from
		 * canvasWidth and canvasHeight.
		 */
		private int backHitWidth = 90;
		private int backHitHeight = 20;
		
		private int scrollX;
		private int scrollY;
		private int scrollHeight;
		private int scrollThickness;
		private int textX;
		private int textPadding;
		private int textLimit;
		private Image backPressedImage ;
	    private int layoutSpare;
	    private int pointerX ;
        private int pointerY ; 

	  /**
	   * The press point is kept for pointerDragged. With a 320 by 240 screen, a tap at x 230 or
	   * more and y 220 or more releases key -7 and so runs the back command.
	   */
	  public final void pointerPressed(int x, int y)
	    {
	    	this.pointerX = x;
	        this.pointerY = y;
	   
	    	
	        if (this.pointerX >= canvasWidth - backHitWidth
	                && this.pointerY >= canvasHeight - backHitHeight)
	        {
	            keyReleased(-7);

	            
	        }
	    }
	    /**
	     * pointerY is not updated here, so every drag event more than 20 pixels from the press
	     * point scrolls by one more line.
	     */
	    public final void pointerDragged(int x, int y) {
	    	if (pointerY - y > 20 )
            {
                keyPressed(-2);
                return;
            }
            else if (y - this.pointerY > 20)
            {
                keyPressed(-1);
            }
		}
	    /**
	     * The form registers with the host before it copies the screen size, and it applies layout
	     * once here.
	     */
	    public HighScoreForm(String title, Joints host)
    {
			
        getWidth();
        font.getHeight();
        this.title=title;
        this.host=host;
        this.host.setScreen(this);
        
        this.canvasWidth=this.host.screenWidth;
        this.canvasHeight=this.host.screenHeight;
        
        layout();
          
    }
	
    public void setTitle(String title)
    {
    	this.title=title;    }

	   /**
	    * Sets fixed pixel geometry. textLimit is the y bound for text. The scroll track sits at x
	    * 290 from y 100 and is 100 high, with a 15-pixel thumb.
	    */
	   private void layout(){
        layoutSpare = 90;
        startY = 45;
        textLimit = 240;
        textX = 30;
        textPadding = 40;
       textSize = 14;
        scrollHeight = 100;
        scrollY = 100;
        scrollX =290;
        scrollThickness = 15;

    }

	    public final void paint(Graphics g)
	    {
	    	Joints.backLightOn();
	            
	              try
	              {
	            int drawn = 0;
	            
	            // The loaded background only acts as a flag: when it exists the screen is filled
	            // with a solid colour, and the image is not drawn.
	            if(backgroundImage != null)
	            {
	            	g.setColor(129, 64, 0);
	                g.fillRect(0, 0, getWidth(), getHeight());
	            }
	            // The condition guards only the setColor call that follows; setFont always runs.
	            if(title!=null && this.host.currentScreen != 13)
	            	g.setColor(0, 0, 0);
	            g.setFont(font);
	            int y = startY;
	            // With no lines the empty message is centred; with one line it is drawn centred in
	            // the system font; with more lines the loop below runs.
	            if (lineCount == 0)
	            {
	            	g.setColor(0, 0, 0);
	            	g.drawString(emptyMessage, (canvasWidth - font.stringWidth(emptyMessage)) / 2, y + tx / 2, Graphics.TOP | Graphics.LEFT);
	            }
	            else if (lineCount == 1)
	            {
	            	g.drawString(lines[0], canvasWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
	            }
	            else
	            {
	            	g.setColor(0, 0, 0);
	            	int i = currentLine;
	            	// Stops before a line whose bottom would reach textLimit. With startY 45,
	            	// lineHeight 20 and textLimit 240, lines start at y 45 through 205, so nine
	            	// lines are drawn.
	            	while (i < lineCount && y + lineHeight < textLimit)
	            	{
	            		// Screen 13 centers each line instead of left-aligning it.
	            		if (host.currentScreen == 13)
	            			TextPainter.drawString(g, lines[i], getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP, textSize, 2);
	            		else
	            			TextPainter.drawString(g, lines[i], textX, y, Graphics.TOP | Graphics.LEFT, textSize, 2);
	            		y += lineHeight;
	            		i++;
	            		drawn++;
	            	}
	            	// keyPressed reads this value to decide whether a DOWN key may scroll.
	            	lastVisibleLine = i;
	            }
	            if (host.currentScreen != 13)
	            {
	            	// scroll bar track and thumb
	            	try
	            	{
	            		// Thumb travel is 100 - 15 = 85. With 12 lines and 9 drawn, hidden is 3,
	            		// so currentLine 3 puts the thumb at 85 * 3 / 3 = 85, the bottom. For a
	            		// single line drawn is 0, so hidden is 1 and the bar shows with the thumb
	            		// at 0.
	            		int travel = scrollHeight - scrollThickness;
	            		int hidden = lineCount - drawn;
	            		if (hidden > 0)
	            		{
	            			int thumbY = travel * currentLine / hidden;
	            			// When this condition holds, the thumb is pinned to the bottom of the
	            			// track.
	            			if (lastVisibleLine < drawn && lastVisibleLine == lineCount - 1)
	            				thumbY = travel;
	            			g.setColor(242,213,143);
	            			g.fillRect(scrollX - 2, scrollY, 6, scrollHeight);
	            			g.setColor(46, 19, 2);
	            			g.drawRect(scrollX - 2, scrollY, 6, scrollHeight);
	            			g.fillRect(scrollX - 1, scrollY + thumbY + 1, 5, scrollThickness - 1);
	            		}
	            	}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            	}
	            }
	        g.setColor(0, 0, 0);
	        if(backCommand==null)
	        	return;
	        // backReleased is false between the back key's press and release, so the pressed image
	        // shows while the key is held.
	        if( !backReleased )
	        {
	        	// An anchor of 0 is treated by MIDP as TOP|LEFT.
	        	g.drawImage(backPressedImage,backX, host.screenHeight- buttonYOffset, 0);
	        	return;
			}
			g.drawImage(backImage,backX, host.screenHeight- buttonYOffset, 0);
			}
			catch(Exception e1)
			{
			}
	    }

      /*This method wraps the text into lines that fit the screen width*/  
 	    public final void setText(String text)
	    {
            int text_position = 0;
	        int word_width = 0;
	        int width = 0;
	        // Usable width is the screen width minus one "M" and textPadding. For example, if "M"
	        // measures 10 on a 320-wide screen, maxWidth is 270.
	        int maxWidth = host.screenWidth - TextPainter.stringWidth("M", textSize) - textPadding;
	        currentLine = 0;
            lineCount = 0;
	        lines[lineCount]="";
	    	
	       // The trailing space ensures the last word is added to a line by the space branch.
	       text+=" ";
	        char [] temp_text ;
	    	temp_text  = text.toCharArray();
	    	boolean checkSpace=false;
	        // word_width sums the widths of the characters since text_position, and width is the
	        // measured width of lines[lineCount] so far.
	        for(int i = 0; i < temp_text.length; i++)
	        {
		    	 word_width += TextPainter.charWidth(temp_text[i], textSize);
		         // Each '\r' or '\n' ends the current line by itself, so "\r\n" also produces an
		         // empty line.
		         if(temp_text[i] == '\r' || temp_text[i] == '\n')
		        {
		    		lines[lineCount]+=new String(temp_text, text_position, i-text_position);
		            lineCount++;
		        	  ensureCapacity(lineCount);
		    		
		    		lines[lineCount]="";
		    		width=0;
		            word_width=0;
		    		text_position=i+1;
				}//if
			    else if(temp_text[i]== ' ')
			    {
		    		// Appends the finished word and its space, then measures the whole line again.
		    		// checkSpace marks that this line now has a break point.
		    		lines[lineCount]+=new String(temp_text, text_position, i-text_position)+" ";
		            word_width=0;
		    		 width =TextPainter.stringWidth(lines[lineCount], textSize);
		    		text_position=i+1;
		    		checkSpace=true;
	
			    }//else if(temp_text[i]== ' ')
		    	else if(word_width + width>maxWidth)
		    	{
			    // When the line already holds a space, the unfinished word up to this character
			    // starts the next line, and the earlier words stay behind.
			    if(checkSpace)
			    {
			    	// move the unfinished word to a new line
			    	lineCount++;
			    	ensureCapacity(lineCount);
		    		lines[lineCount]=new String(temp_text, text_position, i-text_position);
			    	  checkSpace=false;	
			    }
			    else
			    {
			    	// no space on this line: break the word here
			    			 lines[lineCount]+=new String(temp_text, text_position, i-text_position);
				   lineCount++;
		    		ensureCapacity(lineCount);
		    		lines[lineCount]="";
			    }
			    	// Either way, character i begins the new count, and text_position = i keeps it
			    	// for the next copy.
			    	word_width = TextPainter.charWidth(temp_text[i], textSize);
	       		    width = TextPainter.stringWidth(lines[lineCount], textSize);
			    text_position=i;
		    	} //else
	        }
	        // Turns the last index into a count; the last line is "" if the text ended in a
	        // newline.
	        lineCount++;
	        ensureCapacity(lineCount);
		    	
	     // keyPressed compares against totalLines rather than lineCount.
	     totalLines = lineCount;
	    }
 	   
 	 	/**
 	 	 * Growth happens only when the index equals the length. Callers check after each single
 	 	 * increment, so the index never skips past the end; for example, index 5 with length 5
 	 	 * gives length 10.
 	 	 */
 	 	private void ensureCapacity(int currentSize)
 	    {
 	    	String [] temp;
	     
             if( currentSize == lines.length )
                 {
                 	temp=new String [lines.length+5];
                 System.arraycopy(lines, 0, temp, 0, lines.length);
	             lines=null;
	        	 lines=temp;
                 System.gc();
                 }
         }
		 
	    /**
	     * Clears whichever slot holds c; with no back command, paint draws no back button.
	     */
	    public final void removeCommand(Command c)
	    {
	        if(c==selectCommand){
	        	selectCommand=null;	
	            return;
            }
	        
	        if(c==backCommand){
	        	backCommand=null;
	            return;
	        }
	    }
	  
           /*This method assigns a command to the "Back" or the "Ok" soft key.*/
	    public final void addCommand(Command c)
	    {
	    	
	        // BACK, CANCEL and EXIT fill the back slot and every other type fills the select slot;
	        // a later command of the same kind replaces the earlier one.
	        switch(c.getCommandType())
			{
				case Command.BACK:
				case Command.CANCEL:
				case Command.EXIT:
					backCommand=c;
					break;
				default:		
					selectCommand=c;
			}
	        
	    }
	    public final void setCommandListener(CommandListener l)
	    {
				listener=l;
	    }
	    
	   
	    public final void keyPressed(int keyCode) {
            KeyMapper mapper=KeyMapper.getMapper(this);
            if (mapper != null) {
            	keyCode=mapper.mapKey(keyCode);
            }
    		
            if (getGameAction(keyCode) == Canvas.DOWN) {
             if(totalLines > lastVisibleLine)
            	 currentLine ++;
            }
            else if (getGameAction(keyCode) == Canvas.UP) {
              if(currentLine>0 )
            	 currentLine--;
            }
           
            if ((keyCode == this.host.leftSoftKey) || (keyCode == -6) || (getGameAction(keyCode) == Canvas.FIRE)) {
            	// the select key has no press action on this screen
            }
            // The back action waits for keyReleased; here only the pressed image is shown.
            if ((keyCode == this.host.rightSoftKey) || (keyCode == -7)) {
				backReleased = false;
            }

            repaint();
	
	    }

	    /*This method runs the command of the released soft key*/
	    public final void keyReleased(int keyCode) {
	    	KeyMapper mapper=KeyMapper.getMapper(this);
	    	if(mapper!=null){
	    		keyCode=mapper.mapKey(keyCode);
	    	}
	           
				if ((keyCode == this.host.leftSoftKey) || (keyCode == -6)
						|| (getGameAction(keyCode) == Canvas.FIRE)) {
	            	// selectedIndex on the menu list is set to 3 before the listener runs, so the
	            	// listener sees that value.
	            	if(selectCommand!=null && listener!=null )
					{
				        this. host.menuList.selectedIndex=3;
					}
	                listener.commandAction(this.selectCommand, this);
	            }
	            // Resetting backReleased first makes the next paint show the normal back image.
	            if ((keyCode == this.host.rightSoftKey) || (keyCode == -7)) {
					backReleased = true;
					if(backCommand!=null && listener!=null)
					{
				        this. host.menuList.selectedIndex=3;
					}
	                listener.commandAction(this.backCommand, this);
	            }
	      
    }//keyReleased closed.
	    @Override
	    public final void showNotify() {
	    	// The menu list's images are released and collected before this screen decodes its own
	    	// three images.
	    	MenuList list = this.host.menuList;
	    	list.backgroundImage = null;
	    	list.backPressedImage = null;
	    	list.backImage = null;
	    	list.selectedItemImage = null;
	    	list.selectImage = null;
	    	list.unselectedItemImage = null;
	    	list.selectPressedImage = null;
			System.gc();
	        // Reapplies the fixed geometry each time the form is shown.
	        layout();
	        
	    	try {
				backgroundImage = Image.createImage("/menuback01.png");
				backPressedImage = Image.createImage("/back_button.png");
				backImage = Image.createImage("/back_button_nor.png");
	        } catch (Exception e) 
	        
	        {
	        	System.out.println("error in createimage from aform");
	        	
	        }			
	    	
		}
		@Override
		public final void hideNotify() {
			// backImage is not cleared here and stays loaded.
			backgroundImage=null;
		    firstCharacterImage=null;
		    backPressedImage=null;
			System.gc();
			System.gc();
		}
}
