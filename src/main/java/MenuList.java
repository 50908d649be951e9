/*
 * Shows a list of text items over button images, with a window of up to visibleRows rows, OK and
 * back soft buttons, and a background thread that repaints and plays or stops a sound while the
 * list is shown. append and removeItem change the items, UP and DOWN releases move selectedIndex
 * with wrap-around, and adjustWindow keeps the firstVisible to lastVisible window around it. Taps
 * on the bottom corners become soft-key presses and releases, drags become direction releases, and
 * a tap on a row selects it and acts as an OK release. showNotify loads the images, starts the
 * thread once and wakes it; hideNotify sets running false so the thread waits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList extends Canvas implements Runnable
{
	/**
	 * Package-visible; HighScoreForm writes selectedIndex directly.
	 */
	int itemCount=0;
	int selectedIndex=0;
	private int width;
	private int height;
	private int anchor=Graphics.TOP|Graphics.LEFT;
	/**
	 * Tracks items.length; append doubles both when the array is full.
	 */
	private int capacity=10;
	private String [] items=new String [capacity];
	private Font font;
	private Command selectCommand;
	private Command backCommand;
	private CommandListener listener;
	private boolean running;
	private Joints host;
	/**
	 * Package-visible so HighScoreForm.showNotify can null these images.
	 */
	Image backgroundImage ;
	Image backPressedImage ;
	Image backImage ;	
	Image selectPressedImage ;
	Image selectImage ;
	

    private int listTop ;
    private int fontSize;
    /**
     * Text is centred with (centerX - textWidth) / 2, so 466 puts the centre of each item at x
     * 233.
     */
    private int centerX;
    private int selectionX;
   private int visibleRows ;
   int okX ;
   
 private int bottomMargin ;
 private int textBaseline ;
   private int okWidth;
   private int backWidth ;
    /**
     * Set in the constructor; it gates UP and DOWN moves and row taps.
     */
    private boolean navigable;
    private boolean backReleased = true;
    private boolean selectReleased = true;
   int buttonYOffset ;
   int backX ;
    private int bottomGap ;
   private int tapHeight ;
   private int pointerX;
   private int pointerY;
   private boolean pointerDown;
   private int rowHeight;
	Image selectedItemImage;
	Image unselectedItemImage;
   /**
    * Repeats count as releases, so holding a direction key keeps moving the selection and holding
    * a soft key repeats its command.
    */
   @Override
    public void keyRepeated(int keyCode)
    {
         keyReleased(keyCode);
    }
   /**
    * run keeps looping only while this field refers to the running thread.
    */
   private Thread thread;
   
   /**
    * With five rows and window 0..4, selecting 5 gives window 1..5, and wrapping from 7 to 0 in
    * window 3..7 gives 0..4. If the selection is inside a window shorter than visibleRows,
    * firstVisible moves back one. The clamps then keep lastVisible at or below itemCount - 1 and
    * firstVisible at or above 0.
    */
   private void adjustWindow()
   {
   	 if(selectedIndex < firstVisible)
   	 {
   	    firstVisible = selectedIndex;
   	    lastVisible = firstVisible + visibleRows  - 1;
   	 }
   	 else if(selectedIndex > lastVisible)
   	 {
   	    lastVisible = selectedIndex;
   	    firstVisible = lastVisible - visibleRows + 1;
   	 }
   	 else if((lastVisible - firstVisible < visibleRows  -1))
   	 {
       	         firstVisible--;
   	 }

   	 if(lastVisible >= itemCount)
   	    lastVisible = itemCount-1;

   	 if(firstVisible < 0)
   	    firstVisible = 0;

   }
    /**
     * Layout is fixed in pixels, and the screen size is read from the host after registering with
     * it.
     */
    public MenuList(String title, Joints host){
        new ResourceLoader();
        navigable=true;
        listTop=20;
        fontSize=14;
        centerX=466;
        selectionX=230;
        visibleRows=5;
   
        okX=18;
        buttonYOffset=33;
        backX=303;
        tapHeight=20;
        bottomMargin=20;
        rowHeight=37;
        textBaseline=12;
        okWidth=90;
        backWidth=90;
        bottomGap=20;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        this.host = host;
        this.host.setScreen(this);
        width=this.host.screenWidth;
        height=this.host.screenHeight;
    }
    
    
    /**
     * Presses only record pressed-button state for paint; every action happens in keyReleased.
     */
    @Override
    public void keyPressed(int keyCode) {
    	KeyMapper mapper = KeyMapper.getMapper(this);
		if (mapper != null) {
			keyCode = mapper.mapKey(keyCode);
    	}
 
        if ((keyCode == this.host.leftSoftKey) || (keyCode == -6)
		        || (getGameAction(keyCode) == Canvas.FIRE)) {
			selectReleased = false;
		}
        if ((keyCode == this.host.rightSoftKey) || (keyCode == -7)) {
			backReleased = false;
		}
     
    }
	@Override
	public void keyReleased(int keyCode) {
		KeyMapper mapper = KeyMapper.getMapper(this);
		if (mapper != null) {
			keyCode = mapper.mapKey(keyCode);
		}
		// Besides UP and DOWN, game action values -2 and -1 are also matched.
		switch (getGameAction(keyCode)) {
			case -2:
			case Canvas.DOWN:
				if (navigable && itemCount > 0) {
					// Moving down from 4 of 5 items wraps to 0.
					selectedIndex = (selectedIndex + 1) % itemCount;
					adjustWindow();
					repaint();
				}

				break;

			case -1:
			case Canvas.UP:
				if (navigable && itemCount > 0) {
					// Adding itemCount keeps the result non-negative: from 0 with 5 items, (-1 % 5
					// + 5) % 5 = 4.
					selectedIndex = ((selectedIndex - 1) % itemCount + itemCount)
					        % itemCount;
					adjustWindow();
					repaint();
				}
				break;
		}
		if ((keyCode == this.host.leftSoftKey) || (keyCode == -6)
		        || (getGameAction(keyCode) == Canvas.FIRE)) {
			selectReleased = true;

			// The command is sent only when both a select command and a listener exist.
			if ((selectCommand != null) && (listener != null)) {// OK
				listener.commandAction(selectCommand, this);
			}
		}

		if ((keyCode == this.host.rightSoftKey) || (keyCode == -7)) {
			backReleased = true;

			if ((backCommand != null) && (listener != null)) {
				listener.commandAction(backCommand, this);
			}
		}
	}
    /**
     * A press in the bottom strip shows a button as pressed: for example, with height 240 and
     * tapHeight 20 the strip starts at y 220, OK covers x 1 to 90, and back covers the last 90
     * pixels.
     */
    @Override

    public void pointerPressed(int x, int y)
    {
    	  this.pointerX = x;
        this.pointerY = y;
        pointerDown = true;

    	if (this.pointerX > 0 && this.pointerX <= okWidth
                && this.pointerY >= height - tapHeight)
        {
            keyPressed(-6);
        }
        if (this.pointerX >= width - backWidth
                && this.pointerY >= height - tapHeight)
        {
            keyPressed(-7);

            
        }

    }
    @Override

    public void pointerDragged(int x, int y)
    {
    	 // Drags count only between the title area and the button strip. Past 50 pixels from the
    	 // press point the selection moves one row, and pointerDown is cleared so the rest of the
    	 // drag and the following release do not move or select again.
    	 if (pointerDown && y > listTop && y < (height - bottomGap))
        {
            // dragged upwards: move the selection down
            if (this.pointerY - y > 50)
            {
            	pointerDown = false;
                keyReleased(-2);
            }
            else if (y - this.pointerY > 50)// dragged downwards: move the selection up
            {
            	pointerDown = false;
                keyReleased(-1);
            }
        }
    }
  
    /**
     * Button checks use the press point, so a press on a button runs its command wherever the
     * release happens.
     */
    @Override

    public void pointerReleased(int x, int y) {
        if (pointerX > 0 && pointerX <= okWidth && pointerY >= height - tapHeight)
        {
            keyReleased(-6);
            return;
        } else if (pointerX >= width - backWidth && pointerY >= height	- tapHeight) 
        {
            keyReleased(-7);
            return;
        }
        
         if (pointerDown && y > listTop && y < height - bottomMargin && navigable )
        {
        	pointerDown = false;
            // Rows are found by relative height: a release at y 100 gives (100 - 20) / 37 = 2, the
            // third visible row.
            int relY = y - listTop;
            int clickedIndex = relY / rowHeight;
            // A tap below the last row picks nothing.
            if (firstVisible + clickedIndex > lastVisible)
                return;
            selectedIndex = firstVisible + clickedIndex;
            keyReleased(-6);
           
        }
    }
    /**
     * These are inclusive indexes of the shown rows; paint skips them when itemCount is 0.
     */
    private int firstVisible=0;
    private int lastVisible=0;
    public final void run()
    {
    Thread curThread = Thread.currentThread();

    // The loop ends once thread no longer refers to this thread. While running it repaints about
    // every 30 ms; otherwise it blocks until showNotify calls notify. running is read again under
    // the lock, so a notify that came after the first read is not lost.
    while (curThread == thread) {
        if(running)
        {
        	// Unless the screen is 1 or 10 with sound enabled, the sound is stopped on every pass.
        	if( (host.currentScreen == 1 || host.currentScreen == 10) && !host.settings.soundOff)
			{
				this.host.playSound(1);
			}
			else
			{
				this.host.stopSound(1);
			}
        	repaint();


        try {
            synchronized (this) {
                // The loop paces repaints at about 30 ms; a notify from showNotify can end the
                // wait early.
                this.wait(30);
 
            }

        } catch (Exception e) {
        }
        }else
        {
        	try {
                synchronized (this) {
                    if (!running)
                        this.wait();
                   
                }
              
            } catch (Exception e) {
            }
        }
        }
    }

/**
 * Image load failures are ignored, and the fields keep their old values. The thread is created
 * only once. running is set before notify so the woken thread sees it.
 */
public final void showNotify() {
	try{
		backgroundImage = Image.createImage("/menuback01.png");
		selectedItemImage = Image.createImage("/selectbtn.png");
		unselectedItemImage = Image.createImage("/unselectbtn.png");
		backPressedImage = Image.createImage("/back_button.png");
		backImage = Image.createImage("/back_button_nor.png");
		selectPressedImage = Image.createImage("/selction_click.png");
		selectImage = Image.createImage("/selction_nor.png");
	}catch(Exception ee){}
    try {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    } catch (Exception e) {
    }
    this.running = true;
    try {
        synchronized (this) {
            this.notify();
           
        }

    } catch (Exception e) {
    }
}
/**
 * Clearing running makes the thread's next pass block in wait.
 */
public final void hideNotify() {

	this.host.stopSound(1);

	System.gc();
    this.running = false;
}

    /*This method paints the background, the items and the soft buttons on the Canvas*/
		@Override
		public final void paint(Graphics g) {
			Joints.backLightOn();
			g.setFont(font);
			int row,textX,textY;

			try {

				if (backgroundImage != null) {
					g.drawImage(backgroundImage, 0, 0, anchor);
				} else{
					g.setColor(198, 0, 231);					
					g.fillRect(0, 0, width, height);
				}
				g.setColor(255, 255, 255);

				row = 0;
				if (itemCount > 0) {

					// row counts positions within the window from 0, while i indexes items.
					for (int i = firstVisible; i <= lastVisible; i++) {

						if (selectedIndex == i) {
						
							// Window row is drawn at listTop + row * rowHeight, so rows sit at 20,
							// 57, 94 and so on.
							g.drawImage(selectedItemImage, selectionX, listTop + row
									* rowHeight, Graphics.HCENTER | Graphics.TOP);
						} else {
					
							g.drawImage(unselectedItemImage, selectionX,
									listTop + row * rowHeight, Graphics.HCENTER
											| Graphics.TOP);
						}
						
						// An item 100 wide is drawn from x (466 - 100) / 2 = 183.
						textX = (centerX - TextPainter.stringWidth(items[i], fontSize)) / 2;
			 			textY = listTop + row * rowHeight + textBaseline;
					
			 			TextPainter.drawString(g,items[i], textX, textY, anchor,fontSize,2);
						row++;
					}	//for
				} //if			

				g.setColor(255, 255, 255);
			
				// Without a select command, neither soft button is drawn, even if a back command
				// exists.
				if (selectCommand == null)
				{
					return;
				}
				if (selectReleased)
				{
					g.drawImage(selectImage, okX, host.screenHeight- buttonYOffset, Graphics.HCENTER	| Graphics.TOP);
				} else
				{
					g.drawImage(selectPressedImage, okX, host.screenHeight- buttonYOffset, Graphics.HCENTER| Graphics.TOP);
		
				}	
				if(backCommand == null)
				{
					return;
				}

				if(!backReleased )
				{
					g.drawImage(backPressedImage,backX, host.screenHeight- buttonYOffset, Graphics.HCENTER| Graphics.TOP);
		
				} else
				{
					g.drawImage(backImage,backX, host.screenHeight- buttonYOffset, Graphics.HCENTER| Graphics.TOP);
				}
		
			} catch(Exception ee)
		{}
			
		}

	@Override
	public void removeCommand(Command c) {
		  if (c == selectCommand) {
			  selectCommand = null;
	            return;
			    }
	        if (c == backCommand) {
	        	backCommand = null;
	        	return;
	        }
	    }
	@Override
	public void addCommand(Command c) {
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
	@Override
	public void setCommandListener(CommandListener l) {
		listener=l;
	}
	public void append(String item) {
	    // A full array is replaced by one twice its size.
	    if (itemCount == capacity) {
	        capacity *= 2;
	        String [] grown = new String [capacity];
	        System.arraycopy(items, 0, grown, 0, itemCount);
	        items = grown;
	    }
	    items[itemCount] = item;
	    itemCount ++;
	    if((lastVisible - firstVisible < visibleRows - 1)
	    && (lastVisible < itemCount-1))
	       lastVisible++;

	}
	/**
	 * Later items shift left and the freed slot is nulled. selectedIndex drops by one only when it
	 * now falls past the end, is non-zero and equals lastVisible. For example, with 3 items,
	 * selection 2 and window 0..2, removing item 2 gives selection 1 and window 0..1 after
	 * adjustWindow.
	 */
	public void removeItem(int itemnum)
	{
		if (itemCount > 0 && itemCount > 0 )
		{
			for(int i = itemnum;i<itemCount - 1; i++)
			{
				items[i] = items[i+1];
				
			}
			itemCount--;
			items[itemCount] = null;
			if (selectedIndex >= itemCount )
			{
				if (selectedIndex != 0)
				{
					if (lastVisible == selectedIndex )
					{
						selectedIndex--;
				
					}
					
				}
			}
			adjustWindow();
			
			repaint();
		}
		
	}
}
