/*
 * Draws one square of the cable board and holds its state; it is a Canvas subclass whose paint
 * draws onto whatever Graphics it is handed, using image caches that loadImages fills once into
 * static Hashtables. The cable shape is a four-bit mask (1 up, 2 right, 4 down, 8 left, as
 * getNeighbor reads it) that addDirection, rotate and setType change, and setNeighbors links the
 * cell to its four neighbours so callers can walk the board by direction. Each state change calls
 * repaint on the shared PipeGame, whose scroll and offset fields paint reads to place the square.
 * loadImages must run before the first paint, because paint looks up every image in the caches.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Cell extends Canvas  {

	public static int cursorRow;
	 
	/**
	 * computerImage is the frame that powered end points blink to, and selectionImage is drawn
	 * over highlighted cells; both are loaded in one try in loadImages, so a failure on the first
	 * also leaves the second null.
	 */
	private static Image computerImage, selectionImage ;
	
	/**
	 * Cell pitch and drawing offsets in pixels, all fixed in the constructor; yDraw is recomputed
	 * on each paint from yBase, yStep and the game view's scrollTop, and an xOffset of -1 shifts
	 * every square one pixel right.
	 */
	private int columnWidth;
	private int rowHeight;
					
	private int xOffset;
	private int yStep;
	private int yBase;
	private int yDraw;
	private int scrollLimit;	

	 
	/**
	 * Counts paints of a powered end point to time its blink; paint resets it whenever the end
	 * point is drawn unpowered.
	 */
	private int blinkFrame = 0;
	/**
	 * Last accepted vertical scroll, kept between paints so the board stops moving once the game
	 * view's scroll sum reaches scrollLimit.
	 */
	int drawOffset=0;
		
	/**
	 * Image caches shared by every cell, keyed by the decimal text of a cable mask or a CellImage
	 * code, which is how paint looks them up.
	 */
	private static final Hashtable selectedImages = new Hashtable();
	private static final Hashtable cableImages = new Hashtable();
	private static final Hashtable computerImages = new Hashtable();
			
	private PipeGame gameView;
	
	private int column;
	
	private int row;

	/**
	 * Set by setNeighbors after construction; getNeighbor returns one of them for a single
	 * direction bit.
	 */
	private Cell leftNeighbor;
	private Cell rightNeighbor;
	private Cell upNeighbor;
	private Cell downNeighbor;
	
	private boolean highlighted;
	
	/**
	 * rotationAccum holds degrees of turning not yet applied to the mask; rotate keeps it in the
	 * range -45 to below 45.
	 */
	private CableType cableType;
	private int rotationAccum;  
	private boolean powered;
	private boolean flagged;
	private boolean hidden;
	private boolean selected;
	private boolean marker;
   		
	/**
	 * gameView must be non-null, since reset at the end of the constructor calls its repaint.
	 */
	Cell (PipeGame gameView, int column, int row) {
		
		this.gameView = gameView;		
		
		this.column = column;
		this.row = row;
		
	    // cell size and drawing offsets
	    columnWidth = 35;
	    yStep = 35;
	    yBase = 28;
	    rowHeight = 35;
	    yDraw = 28;
	    xOffset = -1;
	    scrollLimit = 310;
	    // reset the work cell
		reset(CableType.EMPTY);
	   
	}
			
	/**
	 * The file name spells the id's four bits in binary, so id 5 loads cable0101.png; an id
	 * outside 1 to 15 or a failed load returns null.
	 */
	private static Image loadCableImage(int id) {
				    	
	  Image image = null;
	  
	  	try {
		 
			switch (id) {
			
			case 1:
				image = Image.createImage("/cable0001.png");
				break;

			case 2:
				image = Image.createImage("/cable0010.png");
				break;

			case 3:
				image = Image.createImage("/cable0011.png");
				break;
				
			case 4:
				image = Image.createImage("/cable0100.png");
				break;

			case 5:
				image = Image.createImage("/cable0101.png");
				break;

			case 6:
				image = Image.createImage("/cable0110.png");
				break;
				
			case 7:
				image = Image.createImage("/cable0111.png");
				break;

			case 8:
				image = Image.createImage("/cable1000.png");
				break;
				
			case 9:
				image = Image.createImage("/cable1001.png");
				break;

			case 10:
				image = Image.createImage("/cable1010.png");
				break;
				
			case 11:
				image = Image.createImage("/cable1011.png");
				break;

			case 12:
				image = Image.createImage("/cable1100.png");
				break;
				
			case 13:
				image = Image.createImage("/cable1101.png");
				break;

			case 14:
				image = Image.createImage("/cable1110.png");
				break;
				
			case 15:
				image = Image.createImage("/cable1111.png");
				break;
							
		}
	    	  
	  } catch (Exception e) {
		  
	  }
	    	
	  return image;

	}

	/**
	 * Same id-to-file mapping as loadCableImage but from the /select folder; paint uses these
	 * images for powered cables.
	 */
	private static Image loadSelectedCableImage(int id) {
    	
		  Image image = null;
		  
		  	try {
			 
				switch (id) {
				
				case 1:
					image = Image.createImage("/select/cable0001.png");
					break;

				case 2:
					image = Image.createImage("/select/cable0010.png");
					break;

				case 3:
					image = Image.createImage("/select/cable0011.png");
					break;
					
				case 4:
					image = Image.createImage("/select/cable0100.png");
					break;

				case 5:
					image = Image.createImage("/select/cable0101.png");
					break;

				case 6:
					image = Image.createImage("/select/cable0110.png");
					break;
					
				case 7:
					image = Image.createImage("/select/cable0111.png");
					break;

				case 8:
					image = Image.createImage("/select/cable1000.png");
					break;
					
				case 9:
					image = Image.createImage("/select/cable1001.png");
					break;

				case 10:
					image = Image.createImage("/select/cable1010.png");
					break;
					
				case 11:
					image = Image.createImage("/select/cable1011.png");
					break;

				case 12:
					image = Image.createImage("/select/cable1100.png");
					break;
					
				case 13:
					image = Image.createImage("/select/cable1101.png");
					break;

				case 14:
					image = Image.createImage("/select/cable1110.png");
					break;
					
				case 15:
					image = Image.createImage("/select/cable1111.png");
					break;
								
			}

		  } catch (Exception e) {
		  
		  }

		  return image;
			
	}
    
	/**
	 * Maps CellImage codes 0 to 7 to background and terminal images; any other code or a failed
	 * load returns null.
	 */
	private static Image loadCellImage(int id) {

		 Image image = null;

		  	try {
			 
				switch (id) {
				
				case 0:
				
					image = Image.createImage("/nothing.png");
					break;

				case 1:
				
					image = Image.createImage("/empty.png");
					break;

				case 2:
				
					image = Image.createImage("/background_locked.png");
					break;
					
				case 3:
				
					image = Image.createImage("/background.png");
					break;
					
				case 4:
				
					image = Image.createImage("/computer1.png");
					break;

				case 5:
					image = Image.createImage("/computer3.png");
					break;

				case 6:
					image = Image.createImage("/server.png");
					break;
					
				case 7:
					image = Image.createImage("/server1.png");
					break;
										
			}

		  } catch (Exception e) {
		  
		  }

		  return image;

	}
    
	/**
	 * Fills the three static caches and must run once before any cell paints. Masks with no bits
	 * set are skipped, so no cable image is cached for them.
	 */
	static void loadImages() {
		   
		try {
			
			computerImage = Image.createImage("/computer2.png");			
			selectionImage = Image.createImage("/selection.png");
		
		} 
		catch (Exception e) {} 
		
		
		for (int i = 0; i < 16; i++) {
			
			CableType type = new CableType(i);
			
			if (type.bits != 0) {
				
				 Image image = loadSelectedCableImage(type.bits);
				 selectedImages.put(Integer.toString(type.getBits()), image);
				 cableImages.put(Integer.toString(type.getBits()),loadCableImage(type.bits));
			 }
		
		 }
				
		 for(int j=0;j < 8;j++) {
						 
			 CellImage cellImage =  new CellImage(j);
			 
			 Image image = loadCellImage(cellImage.code);
			
			 computerImages.put(Integer.toString(cellImage.getCode()), image);
		 }
		  
	}
    
	/**
	 * Clears every flag and any partial rotation, so the cell starts unpowered, unselected,
	 * visible and unhighlighted with the given type.
	 */
	final void reset(CableType cableType) {
		
		this.cableType = cableType;
	
		powered = false;
		flagged = false;
		selected = false;
		marker = false;
		hidden = false;
		rotationAccum = 0;
		highlighted = false;
	
		gameView.repaint();
	}
	 
	final int getColumn() {
		return column;
	}
	 
	final int getRow() {
		return row;
	}	 
	
	final void setNeighbors(Cell leftCell, Cell rightCell, Cell upCell,Cell downCell) {
				
		this.leftNeighbor = leftCell;
		this.rightNeighbor = rightCell;
		this.upNeighbor = upCell;
		this.downNeighbor = downCell;
	}

	/**
	 * Only a single-direction mask is accepted; a combined mask such as 3 reaches the default and
	 * throws RuntimeException.
	 */
	final Cell getNeighbor ( CableType direction ) 
	{    
		switch ( direction.getBits() ) {
		
			case 1:
				return upNeighbor;
						
			case 2:
				return rightNeighbor;
				
			case 4:
				return downNeighbor;
				
			case 8:
				return leftNeighbor;
				
			default:
				 throw new RuntimeException( "Cell.next() called with bad dir" );
		}
	}
	
	final CableType getCableType() {
		
		return cableType;
		
	} 
		
	/**
	 * True only when every bit of direction is present in the mask: mask 5 (up and down) with
	 * direction 4 gives 5 & 4 = 4, so true; a direction with several bits needs all of them.
	 */
	final boolean hasDirection(CableType direction) {

	// return if this cell have the given direction
		if ( ( cableType.getBits() & direction.getBits()) == direction.getBits() ) {
			
			return true;
		}
		
		return false;
		
	} 
		
	/**
	 * Counts the set bits in the low four bits of the mask, so mask 11 (1011) gives 3; paint
	 * treats a count of 1 as an end point.
	 */
	final int countConnections() {

		// get number of connections
	  
		if (cableType.getBits() == CableType.EMPTY.getBits()) {
			
			return 0;
		}
		
	 	int type = cableType.getBits();
	    int count = 0;

	    for ( int i = 0; i < 4; ++i ) {
	      
	     	count += type & 1;
	     	type >>= 1;
	    }
	    
	    return count;	   
	} 

	/**
	 * Returns at once when the direction is already present; otherwise it ORs the direction in and
	 * hands setType the CableType for the result, so mask 1 plus direction 2 becomes TYPES[3].
	 */
	final void addDirection(CableType direction) {
		
		int type;

		if ( ( ( type = cableType.getBits()) & direction.getBits()) == direction.getBits() ) {
		      
		      return;
	    }

		type |= direction.getBits();		
		
		// The table is rebuilt on every call, so the type set here is a fresh instance and never
		// the shared CableType.EMPTY or LOCKED object.
		CableType[] TYPES = new CableType[17];
		
		for ( int i = 0; i < TYPES.length; ++i ) {
			
			TYPES[i] = new CableType(i);
		}

	   setType(TYPES[type]);
	}
	 
	/**
	 * Compares masks rather than references, so a different object with the same bits leaves the
	 * cell unchanged and does not repaint.
	 */
	final void setType(CableType cableType) {
		
		if ( cableType.getBits() == this.cableType.getBits() ) 
		{       
			return;
		}
	    
	    this.cableType = cableType;
	      
	    gameView.repaint();	    
	}

	/**
	 * Adds amount degrees and turns the mask a quarter for each 90 degrees crossed, keeping the
	 * remainder. Positive turns move up to left, right to up, down to right and left to down;
	 * negative turns go the other way. Mask 3 (up and right) with amount 90 becomes 9 (up and
	 * left) with 0 left over; amount 30 turns nothing and makes isRotating true.
	 */
	final void rotate( int amount ) {
			  
	    rotationAccum += amount;
	    int type = cableType.getBits();

	    // The thresholds at plus and minus 45 round to the nearest quarter: an accumulated 50
	    // gives one turn and leaves -40.
	    while ( rotationAccum >= 45 ) 
	    {
	    	rotationAccum -= 90;
	    	type = ( ( type & 1 ) << 3 ) | ( ( type & 14 ) >> 1 );
	    }

	    while ( rotationAccum < -45 ) 
	    {
	    	rotationAccum += 90;
	    	type = ( ( type & 8 ) >> 3 ) | ( ( type & 7 ) << 1 );
	    }
	    
	    if ( type != cableType.getBits() ) 
	    {
	    	CableType[]TYPES = new CableType[17];
			
	    	for ( int i = 0; i < TYPES.length; ++i ) 
	    	{
					
	    		TYPES[i] = new CableType(i);
	    	}

	    	setType(TYPES[type]);  
	    }
	    else 
	    {
	    	gameView.repaint();	      
	    }
	  
	}
	 	
	final boolean isRotating() {
		
		return rotationAccum != 0;		
		
	}
	 
	/**
	 * tickCount is not used; each tick only repaints.
	 */
	final void tick(int tickCount) {
		
	    gameView.repaint();
		
	} 
		
	final void setSelected(boolean selected) {
		 
		if (this.selected == selected) {
		      return;
		}
		    
	    this.selected = selected;
		    	     
	    gameView.repaint();
	}
	  
	final void setHidden(boolean hidden) {
		   
		if (hidden != this.hidden) {
		      
		    this.hidden = hidden;		    
		    gameView.repaint();
	    }
	}
	 
	/**
	 * Always false, so no cell reports itself as fixed.
	 */
	final boolean isFixed() { 
		
		  return false;    
		
	} 
	 
	final boolean isPowered() {
			  
		  return powered;
		  
	}
	 
	/**
	 * Each real change starts a new PoweredAnimator thread for this cell; setting the same value
	 * again returns early and starts none.
	 */
	final void setPowered(boolean powered) {
		 	
	    if (this.powered == powered) {
	         return;
	    }
	      
	    this.powered = powered;	    
	    new Thread(new PoweredAnimator (this)).start();
		  	    
	    gameView.repaint();
	      
	}
		
	/**
	 * True only when this Canvas receives both pointer presses and pointer motion.
	 */
	public final boolean supportsPointer() {
		
		if (hasPointerEvents() && hasPointerMotionEvents()) {

			return true;

		}
		else{
		  return false;
		}
}
	
	/**
	 * Repaints even when the value is unchanged, unlike setSelected and setHidden.
	 */
	final void setHighlighted(boolean highlighted) {
		 this.highlighted = highlighted;
		 gameView.repaint();
	}
		
	/**
	 * Draws up to four layers at one spot: a background, the cable image unless hidden (the
	 * /select variant when powered), an overlay for a selected cell or an end point, and the
	 * selection frame when highlighted. x = boardOffsetX + column * 35 + 1 and y = row * 35 + 28 -
	 * 35 * scrollTop - drawOffset, so column 2, row 3, boardOffsetX 0, scrollTop 1 and drawOffset
	 * 0 give (71, 98).
	 */
	protected final void paint(Graphics graphics) {
		 
		// Scroll sums at or above scrollLimit (310) are ignored, so drawOffset keeps its last
		// value.
		if(gameView.scrollOffset+gameView.dragDelta < scrollLimit)
		 drawOffset=gameView.scrollOffset+gameView.dragDelta;
		 
		this.yDraw =  (this.yBase - (this.yStep * gameView.scrollTop));

	    CellImage cellImage;
	    
	    cellImage = CellImage.BACKGROUND;
	    
	    // This is a reference comparison: only the shared EMPTY and LOCKED objects pick those
	    // backgrounds, and any other object, including those built by addDirection or rotate, gets
	    // BACKGROUND and the cable layer.
	    if (cableType == CableType.EMPTY) {
	    	
	    	cellImage = CellImage.EMPTY;		    	
	    } 
	    else if (cableType == CableType.LOCKED) {
      
	    	cellImage = CellImage.LOCKED;
	    }
      
	    graphics.drawImage((Image) (computerImages.get(Integer.toString(cellImage.getCode()))), gameView.boardOffsetX + column * columnWidth - this.xOffset, row * rowHeight 
	    		 + yDraw - drawOffset, Graphics.TOP | Graphics.LEFT);
	      
	    	 if (cableType != CableType.LOCKED &&  cableType != CableType.EMPTY) {
			
	    		 if (!hidden) {
				 	  
				    graphics.drawImage(powered ? (Image)(selectedImages.get(Integer.toString(cableType.getBits()))) :  (Image) (cableImages.get(Integer.toString(cableType.getBits()))), gameView.boardOffsetX + column * columnWidth - this.xOffset, row * rowHeight + yDraw - drawOffset, Graphics.TOP | Graphics.LEFT);
					    	    
				 }
		
				 // Null means no overlay, so a cell that is neither selected nor an end point
				 // draws none.
				 cellImage = null;
				  
		         if (selected ) {			          
	           
		        	 cellImage = CellImage.SELECTED;
	        	 } 
		         else if (countConnections() == 1)	{
		        	 
	        		 if (powered) {
	        			 cellImage = CellImage.POWERED;
	        		 }
	        		 else {
	        			 cellImage = CellImage.UNPOWERED;
	        			 // Restarting the count makes the end point start its blink on the
	        			 // alternate image once it is powered.
	        			 blinkFrame=0;
	        		 }
		        	}		     		      	
		      
				 if (cellImage != null) {
							         
					  Image image = (Image) computerImages.get(Integer.toString(cellImage.getCode()));
				       
					  // powered end points blink between two images
					  if (!selected && countConnections() == 1 && powered) {
				         
						  	// Counts 0 to 9 show computerImage and higher counts the POWERED
						  	// image; past 20 the count restarts. After the first pass, each cycle
						  	// is 21 paints, 9 on computerImage and 12 on the POWERED image.
						  	if (blinkFrame < 10) {
				        		 image = computerImage;				           
				        	} else if (blinkFrame > 20) {
				            
				        		blinkFrame = 0;
				           }
						  
				         ++blinkFrame;
				      }
				        		 graphics.drawImage(image, gameView.boardOffsetX + column * columnWidth - this.xOffset , row * rowHeight + yDraw- drawOffset , Graphics.TOP | Graphics.LEFT);
				    }
			   }
		
		 if (highlighted) {
			     
			 graphics.drawImage(selectionImage,gameView.boardOffsetX + column * columnWidth - this.xOffset,row * rowHeight+ yDraw - drawOffset, Graphics.TOP | Graphics.LEFT);
		 }
	
	}
	  
	/**
	 * Static read access to a given cell's powered flag and game view.
	 */
	static boolean isCellPowered(Cell cell) {
	  
		return cell.powered;
	}
	 
	static PipeGame gameViewOf(Cell cell) {
	  
		return cell.gameView;	  
	}

}
