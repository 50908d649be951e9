import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PipeGame extends Canvas
{
    private Image img_back_button;
    /** Image for time bar */
    private Image timeBarImage;
    private Image winImage;
    private Image img_back_btn_normal = null;
    private Image img_reset_btn_normal;
    private Image img_reset_btn;
    private boolean backUp = true;
    private boolean resetUp = true;

    /** Dimensions of game canvas */
    private int width, height;

    /** Dimensions of game cell bitmap */
    int cellWidth = 35;
    private int cellHeight = 35;

    /** Number of rows of cells to display at any time */
    private int visibleRows = 5;

    private int timerTextHeight = 14;
    
    private int timerX = 40;
    private int textY = 7;
    private int digitWidth = 18;
    private int moveTextOffsetX = 52;
    private int resetButtonWidth = 90;
    private int backButtonWidth = 90;
    private int padding = 15;
    private int buttonHeight = 20;
    
    private int touchMinX = 1;
    private int touchMinY = 30;
    private int touchOffsetX = 2;
    private int touchOffsetY = 2;
    private int touchBaseY = 15;
    private int touchHeightAdjust = 15;
    
    /** Horizontal offset to center the grid */
    int boardOffsetX;

    /** Index of top-most row being displayed */
    public int scrollTop = 0;

    /** Index of bottom-most row being displayed */
    private int scrollBottom = 0;

    /** The last screen coordinates where the user made touch */
    private int pointerX, pointerY;

    /** The vertical pointer drag amount that will offset the grid */
    int dragDelta;

    /** The vertical offset of the grid as it is dragged */
    int scrollOffset;

    private int touchCol, touchRow;

    /** The cell the cursor moves to next */
    private Cell nextCell;

    /** True if puzzle is currently solved */
    boolean solved = false;

    /** True if the click action has been queued */
    private boolean clickPending = false;

    /** Used by moveCursor for temporary storage */
    private int targetCol = 0, targetRow = 0;
    
    /** True if the play timer is currently running */
    private boolean timerRunning = false;

    /** Pointer to the top Midlet, used for communication with the display */
    private Joints app;

    /** Dimensions of the grid */
    private int cols, rows;

    /** Keep a record of all the cable pieces */
    private Cell cells[][];

    /** Dimensions of the level's grid */
    private int levelCols, levelRows;

    /** Bounds of the level's grid within the full grid */
    private int minCol, minRow;
    private int maxCol, maxRow;

    /** Cell animation handler */
    private CellRotator cellRotator;
    private CellFlasher cellFlasher;

    /** Custom random number generator */
    private static final Random random;

    /** Description of the level attempted to solve */
    private GameSkill level;

    /** Scratch pad memory used during tree parsing to see if a cell has
      * been visited already.
      */
    private boolean[][] reached;
    private Cell selectedCell;
    private Cell rootCell;
    private Vector frontier; 

    /** Elapsed play time */
    int seconds;
    int minutes;
    int hours;
    int tickFlag;
    int winFrame = 0;
    
    /**
      * Create a hashtable for cable tokens that link directions to their
      * opposite directions.  This saves having to do a lot of boolean
      * logic.
      */
    private static Hashtable oppositeDirection = new Hashtable();
    static
    {
        oppositeDirection.put(CableType.UP, CableType.DOWN);
        oppositeDirection.put(CableType.RIGHT,  CableType.LEFT);
        oppositeDirection.put(CableType.DOWN, CableType.UP);
        oppositeDirection.put(CableType.LEFT,  CableType.RIGHT);
        random = new SeededRandom();
    }

    /** Java ME wall clock */
    private long now;
    private long lastTick;
    private long elapsed;

    public PipeGame(Joints app)
    {
        // Make sure the key mapper exists for this canvas
        KeyMapper.getMapper(this);
        this.app = app;

        width = this.app.screenWidth;
        height = this.app.screenHeight;

        // Determine game size based on display size
        if (width > height)
        {
            cols = 9;
            rows = cols - 3;
        }
        else
        {
            cols = 6;
            rows = cols + 3;
        }

        // Create every cable piece
        cells = new Cell[cols][rows];
        for (int j = 0;j < rows;j++)
            for (int i = 0;i < cols;i++)
            {
                cells[i][j] = new Cell(this, i, j);
            }
        rootCell = cells[0][ 0];
        cellRotator = new CellRotator(this);
        cellFlasher = new CellFlasher(this);
        reached = new boolean[cols][rows];
        frontier = new Vector();

        // Select a default cell
        selectedCell = null;
        setSelected(rootCell);
        
        this.app.setScreen(this);
    }

    /**
     * Sizes the level to the screen orientation, centers it inside the full grid, links neighbors,
     * sizes cells and builds and scrambles a fresh puzzle. Call this before the first paint,
     * because minCol, maxCol, minRow and maxRow start at zero and generatePuzzle, isSolved and
     * extendPath depend on them.
     */
    public final void setLevel(GameSkill level)
    {
        this.level = level;

        // Find where to orient the grid
        if (cols > rows)
        {
            levelCols = level.longSide;
            levelRows = level.shortSide;
        }
        else
        {
            levelCols = level.shortSide;
            levelRows = level.longSide;
        }

        // Center the level's grid within the full grid.
        minCol = (cols - levelCols) / 2;
        maxCol = minCol + levelCols;

        minRow = (rows - levelRows) / 2;
        maxRow = minRow + levelRows;

        // Reset every cell and link it to its neighbors
        boolean whiteSpaceMode = this.level.wrap;
        for (int i = 0;i < cols;i++)
            for (int j = 0;j < rows;j++)
            {
                // Cells outside the level bounds are reset too, so every cell in the grid starts
                // from the same type before the puzzle is drawn into the level area.
                cells[i][j].reset(whiteSpaceMode?
                                      CableType.BLANK:
                                      CableType.EMPTY
                );
                Cell upCell = null;
                Cell downCell = null;
                Cell leftCell = null;
                Cell rightCell = null;
                if (whiteSpaceMode || j > minRow)
                    upCell = cells[i][prevIndex(j, minRow, maxRow)];
                if (whiteSpaceMode || j < maxRow - 1)
                    downCell = cells[i][nextIndex(j, minRow, maxRow)];
                if (whiteSpaceMode || i > minCol)
                    leftCell = cells[prevIndex(i, minCol, maxCol)][j];
                if (whiteSpaceMode || i < maxCol - 1)
                    rightCell = cells[nextIndex(i, minCol, maxCol)][j];
                cells[i][j].setNeighbors(leftCell, rightCell, upCell, downCell);
            }

        // Keep the cells square and within playable bounds, then center
        // the grid horizontally
        if (width > 0 && height > 0)
        {
            // This forces cells to be square by shrinking the larger side. With the 35x35 default
            // nothing changes and the size stays within the 19..64 range checked below.
            if (cellWidth < cellHeight)
                cellHeight = cellWidth;
            else if (cellHeight < cellWidth)
                cellWidth = cellHeight;

            // Minimum dimensions
            if (cellWidth < 19 || cellHeight < 19)
                throw new RuntimeException("Screen size is not playable.");

            if (cellWidth > 64 || cellHeight > 64)
            {
                cellWidth = 64;
                cellHeight = 64;
            }
            // Centers the whole grid, not only the level. On a 240-pixel-wide screen with 6
            // columns of 35 pixels, boardOffsetX = (240 - 210) / 2 = 15. The result is negative
            // when the grid is wider than the screen.
            boardOffsetX = (width - (cols * cellWidth)) / 2;
        }

        // The target is 85% of the level's cells holding cable. A 7x5 level gives (int)(35 * 0.85)
        // = 29. Generation is retried at most 10 times, so the last attempt is kept even if it
        // falls short.
        int numCables = (int)((levelCols * levelRows) * 0.85);
        int count = 0, counter = 0;
        while (count < numCables && counter++ < 10)
            count = generatePuzzle(level);

        // Randomly turn every piece and hide cells with many connections
        for (int i = minCol;i < maxCol;i++)
            for (int j = minRow;j < maxRow;j++)
            {
                // Each piece is scrambled by a whole number of quarter turns, 0, 90, 180 or 270
                // degrees, so the solved layout can always be reached by rotating.
                cells[i][j].rotate(random.nextInt(4) * 90);
                // Cells at or above the level's connection threshold are hidden, so a lower
                // threshold hides more pieces.
                if (cells[i][j].countConnections() >= level.hideThreshold)
                    cells[i][j].setHidden(true);
            }

        // Recompute the powered cables after the grid rotates
        updateConnections();
    }

    /** Generate a random puzzle and return the number of cables in use.
     *  Assume that setLevel has initialized the needed array bounds.
     */
    private int generatePuzzle(GameSkill level)
    {
        // Clear every cell of the level
        for (int i = minCol;i < maxCol;i++)
        {
            for (int j = minRow;j < maxRow;j++)
            {
                // Only cells inside the level bounds are cleared. Cells outside keep whatever type
                // setLevel's reset gave them.
                cells[i][j].setType(CableType.EMPTY);
                cells[i][j].setSelected(false);
            }
        }

        // Select a valid cell to put the power source (within bounds)
        int rootCol = random.nextInt(levelCols) + minCol;
        int rootRow = random.nextInt(levelRows) + minRow;
        rootCell = cells[rootCol][rootRow];
        rootCell.setPowered(true);
        rootCell.setSelected(true);
        // setSelected moves the cursor highlight here, on top of the selected flag set on the cell
        // itself.
        setSelected(rootCell);

        // Keep a queue of cells to check
        Vector toCheck = new Vector();
        toCheck.addElement(rootCell);
        
        // Keep choosing cells until every cell has been checked
        if (random.nextInt() < 10)
            extendPath(toCheck);
        // The queue works breadth-first. Each pass either grows branches from the head cell or
        // moves the head to the back, then drops the head. extendPath appends every new cell, so
        // the loop ends once no queued cell is left to handle.
        while (!toCheck.isEmpty())
        {
            // Add more connections to the tree
            if (random.nextInt() < 10)
            {
                extendPath(toCheck);
                if (random.nextInt() < 5)
                    extendPath(toCheck);
                // From skill level 3 up, a third branch attempt happens about one time in three,
                // which gives more junctions.
                if (level.skillLevel >= 3 &&
                    random.nextInt(3) == 0)
                    extendPath(toCheck);
            }
            else // Move this cell to the back of the queue.
                toCheck.addElement(toCheck.firstElement());

            toCheck.removeElementAt(0);
        }

        // Return the number of cables in use
        int count = 0;
        for (int i = minCol;i < maxCol;i++)
        {
            for (int j = minRow;j < maxRow;j++)
            {
                // Types are compared by getValue(), so the count is of non-EMPTY cells inside the
                // level bounds only.
                if (cells[i][j].getCableType().getValue() != CableType.EMPTY.getValue())
                    ++count;
            }
        }
        return count;
    }

    /** Extend a new branch based on the start cell. */
    private static void extendPath(Vector toCheck)
    {
        Cell cell = (Cell)toCheck.firstElement();
        // Keep a collection of available neighbor cells
        Hashtable neighbors = new Hashtable();
        Cell neighbor;
        if ((neighbor = cell.getNeighbor(CableType.UP)) != null &&
            neighbor.getCableType().getValue() == CableType.EMPTY.getValue())
            neighbors.put(CableType.UP, neighbor);
        if ((neighbor = cell.getNeighbor(CableType.RIGHT)) != null &&
            neighbor.getCableType().getValue() == CableType.EMPTY.getValue())
            neighbors.put(CableType.RIGHT, neighbor);
        if ((neighbor = cell.getNeighbor(CableType.DOWN)) != null &&
            neighbor.getCableType().getValue() == CableType.EMPTY.getValue())
            neighbors.put(CableType.DOWN, neighbor);
        if ((neighbor = cell.getNeighbor(CableType.LEFT)) != null &&
            neighbor.getCableType().getValue() == CableType.EMPTY.getValue())
            neighbors.put(CableType.LEFT, neighbor);
        if (neighbors.isEmpty()) // no unused neighbors
            return;

        // keep an array of all directions and randomly pick one
        Object dir[] = new Object[neighbors.size()];
        int count = 0;
        // Hashtable key order is unspecified, but the choice below is random anyway, so the order
        // does not matter.
        for (Enumeration e = neighbors.keys(); e.hasMoreElements();)
        {
            dir[count++] = e.nextElement();
        }
        CableType chosenDirection = (CableType)dir[random.nextInt(dir.length)];
        Cell newCell = (Cell)neighbors.get(chosenDirection);

        // Join the two neighbors together
        cell.addDirection(chosenDirection);
        newCell.addDirection((CableType)oppositeDirection.get(chosenDirection));

        // Add the newly added cell to the queue to check for new neighbors
        toCheck.addElement(newCell);
    }

    /** Recompute which cables are powered, starting from the root cell.
     *  Returns true if any cable became powered.
     */
    private boolean updateConnections()
    {
        // Mark every cable piece for being unreachable
        for (int i = 0;i < cols;i++)
            for (int j = 0;j < rows;j++)
                reached[i][j] = false;

        // Start modifying the reachability map starting from root node.
        // If the root node is currently rotating, then do nothing.
        frontier.removeAllElements();
        // While the root is rotating the frontier stays empty, so every cell, the root included,
        // loses power until the turn ends.
        if (!rootCell.isRotating())
        {
            // Start with the first cable and traverse down
            reached[rootCell.getColumn()][rootCell.getRow()] = true;
            frontier.addElement(rootCell);
        }

        // Keep traversing nodes in closed set until no unvisited neighbors
        Cell current;
        while (!frontier.isEmpty())
        {
            current = (Cell)frontier.firstElement();
            if (propagateTo(current, CableType.UP, reached))
                frontier.addElement(current.getNeighbor(CableType.UP));
            if (propagateTo(current, CableType.RIGHT, reached))
                frontier.addElement(current.getNeighbor(CableType.RIGHT));
            if (propagateTo(current, CableType.DOWN, reached))
                frontier.addElement(current.getNeighbor(CableType.DOWN));
            if (propagateTo(current, CableType.LEFT, reached))
                frontier.addElement(current.getNeighbor(CableType.LEFT));
            // The head is removed only after all four directions have been tried, so the neighbors
            // queued above are handled in breadth-first order.
            frontier.removeElementAt(0);
        }

        // Finalize the powered cables.
        int numSwitchedOn = 0;
        for (int i = 0;i < cols;i++)
            for (int j = 0;j < rows;j++)
            {
                if (reached[i][j] &&
                    !cells[i][j].isPowered())
                    ++numSwitchedOn;
                // Power is written for the whole grid in one pass, so cells that lost their link
                // switch off here too.
                cells[i][j].setPowered(reached[i][j]);
            }

        return numSwitchedOn != 0; // any cables switched on?
    }

    /** Attempt to propagate to a cable piece if possible. Don't attempt to
     *  propagate if a cable piece in a direction can not enter on either side.
     */
    private static boolean propagateTo(Cell current,
                        CableType direction, boolean[][] reached)
    {
        // Skip missing or already visited neighbors
        Cell neighbor = current.getNeighbor(direction);
        CableType opposite = (CableType)oppositeDirection.get(direction);
        if (neighbor == null ||
            reached[neighbor.getColumn()]
                   [neighbor.getRow()])
            return false;

        // Does current cable piece branch in direction
        if (current.hasDirection(direction) &&
            neighbor.hasDirection(opposite) &&
            // Only propagate if neither cable is in motion
            !current.isRotating() &&
            !neighbor.isRotating())
        {
            reached[neighbor.getColumn()]
                   [neighbor.getRow()] = true;
            return true;
        }
        else
            return false;
    }

    /** Returns true if the puzzle has been solved. */
    final boolean isSolved()
    {
        for (int i = minCol;i < maxCol;i++)
            for (int j = minRow;j < maxRow;j++)
            {
                Cell cell;
                if ((cell=cells[i][j]).countConnections() == 1 &&
                    !cell.isPowered())
                {
                    return false;
                }
            }

        return true;
    }

    /** Update the scroll range so that the new selected cable is always visible. */
    private void updateScroll()
    {
        if (Cell.cursorRow < scrollTop)
        {
            scrollTop = Cell.cursorRow;
            scrollBottom = scrollTop + (visibleRows - 1);
        }
        else if (Cell.cursorRow > scrollBottom)
        {
            scrollBottom = Cell.cursorRow;
            scrollTop = scrollBottom - (visibleRows - 1);
        }
        else if (scrollBottom - scrollTop < (visibleRows - 1))
            --scrollTop;

        if (scrollTop < 0)
            scrollTop = 0;
    }

    /** Handle soft key releases: return to the menu or start a new game.
     */
    public final void keyReleased(int keyCode)
    {
        // Translate the key code through the key mapper
        KeyMapper mapper = KeyMapper.getMapper(this);
        if (mapper != null)
            keyCode = mapper.mapKey(keyCode);

        switch (keyCode)
        {
            case -7:
                // Return to the menu
                app.display.setCurrent(app.menuList);
                backUp = true;
                repaint();
                break;
            case -6:
                if (solved)
                {
                    // User wants to play another game
                    app.stopSound(3);
                    app.startGame(app.gameSkill);
                    resetUp = true;
                }
                break;
        }
    }

    /** Handle cursor movement and cell rotation. */
    public final void keyPressed(int keyCode)
    {
        // Translate the key code through the key mapper
        KeyMapper mapper = KeyMapper.getMapper(this);
        if (mapper != null)
            keyCode = mapper.mapKey(keyCode);

        // Do any single-tap actions before trying other keys
        switch (keyCode)
        {
            case -7:
                backUp = false;
                break;
            case -6:
                if (solved)
                {
                    resetUp = false;
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                if (!solved)
                {
                    app.stopSound(2);
                    app.playSound(2);
                    Cell cell = selectedCell;

                    // Make sure the selected cell is the one stored in the grid
                    int c = cell.getColumn(),
                    r = cell.getRow();
                    if (cell != cells[c][r])
                        throw new RuntimeException("Cell identity mismatch");

                    // Empty, blank and fixed cells cannot be rotated
                    CableType ct = cell.getCableType();
                    if (ct.getValue() == CableType.EMPTY.getValue() || ct.getValue() == CableType.BLANK.getValue() ||
                        cell.isFixed())
                        showCellEffect(cell);
                    else
                        cellRotator.rotate(cell, 1);
                }
                // The return skips the game-action switch, so a rotate press never also moves the
                // cursor.
                return;
        }

        switch (getGameAction(keyCode))
        {
            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if (!solved)
                    moveCursor(CableType.LEFT, -1, 0);
                break;
            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                if (!solved)
                    moveCursor(CableType.RIGHT, 1, 0);
                break;
            case -1:
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                if (!solved)
                {
                    moveCursor(CableType.UP, 0, -1);
                    updateScroll();
                }
                break;
            case -2:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                if (!solved)
                {
                    moveCursor(CableType.DOWN, 0, 1);
                    updateScroll();
                }
                break;
        }
    }

    /**
     * Holding a key repeats its press action, so the cursor keeps moving or the cell keeps
     * rotating.
     */
    public final void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
    }

    /**
     * Only the press position is stored here. Cell selection waits for pointerReleased, so a drag
     * can cancel it. Presses in the bottom button strip fire the soft-key press handlers.
     */
    public final void pointerPressed(int x, int y)
    {
        pointerX = x;
        pointerY = y;

        dragDelta = 0;
        pointerDown = true;
        
        // For menu
        if (pointerX >= width - backButtonWidth && pointerY >= height - buttonHeight)
            keyPressed(-7);

        if (pointerX > 0 && pointerX <= resetButtonWidth
             && pointerY >= height - buttonHeight)
            keyPressed(-6);
    }

    boolean pointerDown;
    private boolean dragging;
    public final void pointerDragged(int x, int y)
    {
        // Movements of 7 pixels or less are not treated as a drag, so small finger jitter still
        // counts as a tap.
        if (Math.abs(pointerY - y) > 7 && !solved)
        {
            dragDelta = (pointerY - y);
            dragging = true;
        }
    }

    public final void pointerReleased(int x, int y)
    {
        // Menu
        if (pointerX >= width - backButtonWidth && pointerY >= height - buttonHeight)
            keyReleased(-7);
        else if (pointerX > 0 && pointerX <= resetButtonWidth
                        && pointerY >= height - buttonHeight)
            keyReleased(-6);
        else if (pointerDown)
        {
            // Do not select a cell when the puzzle is finished
            // or a dragging operation occurred
            if (!solved && !dragging)
            {
                // Queue the click action for later (when the screen is repainted).
                if (pointerX > touchMinX &&
                    pointerX < width &&
                    pointerY > touchMinY &&
                    pointerY < height - buttonHeight)
                {
                    // The column comes from x minus touchOffsetX + touchOffsetY (4 pixels) divided
                    // by the cell width. With x = 74 and 35-pixel cells, 70 / 35 = column 2.
                    // boardOffsetX is not subtracted.
                    touchCol = Math.abs((pointerX
                                - (touchOffsetX + touchOffsetY))
                                   / cellWidth);
                    touchRow = Math.abs((pointerY
                                - (touchBaseY + touchHeightAdjust - selectedCell.drawOffset))
                                  / cellHeight);
                    // An index outside the grid throws here, and the empty catch drops the tap so
                    // selection stays where it was and nothing turns.
                    try
                    {
                        nextCell = cells[touchCol][
                            touchRow];
                        Cell.cursorRow = touchRow;
                        setSelected(nextCell);
                        // The rotation itself runs in the next paint through keyPressed(-5), so it
                        // always acts on the cell that is selected at that moment.
                        clickPending = true;
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            // Scroll by the drag amount while the offset stays within the screen
            if (scrollOffset + dragDelta < height &&
                scrollOffset + dragDelta > 0)
                scrollOffset += dragDelta;

            if (scrollOffset + dragDelta < 0)
                scrollOffset = 0;
            else
                dragDelta = 0;

            pointerDown = false;
        }
        dragDelta = 0;
        dragging = false;
    }

    /** Move the selection cursor around. */
    private void moveCursor(CableType dir, int dc, int dr)
    {
        if (selectedCell == null)
            return;

        //
        // Pick out any candidate cell to move the cursor to.
        //

        // Move cursor to neighbor if available
        nextCell = selectedCell.getNeighbor(dir);

        // Without a neighbor, wrap around the grid
        if (nextCell == null && !solved)
        {
            targetCol = (selectedCell.getColumn() + dc + cols) % cols;
            targetRow = (selectedCell.getRow() + dr + rows) % rows;
            nextCell = cells[targetCol][
                targetRow];
        }

        // The new row is written into Cell.cursorRow so that updateScroll can scroll toward it.
        Cell.cursorRow = (selectedCell.getRow() + dr + rows) % rows;

        // Then move the cursor to that cell
        setSelected(nextCell);
    }

    /**
     * Exactly one cell carries the highlight. The old cell is cleared before the new one is set,
     * and null clears the selection.
     */
    private void setSelected(Cell cell)
    {
        if (selectedCell != null)
            selectedCell.setHighlighted(false);
        selectedCell = cell;
        if (selectedCell != null)
            selectedCell.setHighlighted(true);
    }

    /** Trigger an animation to indicate that no move can be done to the
     *  selected cable piece.
     */
    private void showCellEffect(Cell cell)
    {
        cellFlasher.flash(cell);
    }

    /** Load the button and overlay images when the canvas is shown.
     */
    protected final void showNotify()
    {
        try
        {
            img_back_button = Image.createImage("/back_button.png");
            img_back_btn_normal = Image.createImage("/back_button_nor.png");
            img_reset_btn = Image.createImage("/btn_reset.png");
            img_reset_btn_normal = Image.createImage("/reset_button_nor.png");
            timeBarImage = Image.createImage("/timebar.png");
            winImage = Image.createImage("/you_win.png");
        }
        catch (Exception e)
        {
        }
        // Allow timer to begin
        timerRunning = true;
        try
        {
            // notifyAll wakes any thread waiting on this canvas's monitor now that the timer may
            // run.
            synchronized (this)
            {
                notifyAll();
            }
        }
        catch (Exception e)
        {
        }
    }

    /** Release images and pause the timer when the canvas is hidden. */
    public final void hideNotify()
    {
        img_back_button = null;
        timeBarImage = null;
        winImage = null;
        // Pause the game timer
        timerRunning = false;
        app.stopSound(2);
        app.resumeMidlet();
    }

    protected final void paint(Graphics g)
    {
        // winFrame becomes 1 on the first solved paint and afterwards cycles 2..6, so the win
        // sound plays once, on the paint after the solve.
        if (solved && winFrame == 1)
        {
            app.stopSound(2);
            app.playSound(3);
        }
        // A tap queued by pointerReleased is turned into a rotate press here, so it acts on the
        // current selection.
        if (clickPending)
        {
            keyPressed(-5);
            clickPending = false;
        }
        // Check how much time has passed since the last tick
        if (seconds >= 0 || minutes >= 0)
            if (!solved)
            {
                now = System.currentTimeMillis();
                elapsed = (now - lastTick);
                // A tick adds at most one second no matter how long the gap was, and lastTick
                // moves forward by the whole gap.
                if (elapsed >= 1000)
                {
                    if (minutes >= 0)
                        if (seconds == 59)
                        {
                            // Correct the seconds counter so
                            // that minutes can increase.
                            seconds = -1;
                            ++minutes;
                            if (minutes >= 60)
                            {
                                minutes = 0;
                                ++hours;
                            }
                        }

                    if (timerRunning)
                    {
                        if (seconds < 10)
                            tickFlag = 0;
                        ++seconds;
                    }
                    lastTick += elapsed;
                }
            }
        // Fill the puzzle background
        g.setColor(0x81, 0x40, 0);
        g.fillRect(0, 0, width, height);
        // Paint all the cable bitmap
        for (int y = 0;y < rows;y++)
            for (int x = 0;x < cols;x++)
            {
                cells[x][y].paint(g);
            }
        g.drawImage(timeBarImage, 0, 0,
        Graphics.LEFT | Graphics.TOP);

        // Values under 10 get a leading zero, so 7 shows as ":07".
        if (seconds < 10)
        {
            TextPainter.drawString(g,
            ":0" + seconds,
            timerX + 2 * digitWidth, textY, Graphics.TOP
                    | Graphics.LEFT, timerTextHeight, 2);
        }
        else
        {
            TextPainter.drawString(g,
            ":" + seconds,
            timerX + 2 * digitWidth, textY, Graphics.TOP
                    | Graphics.LEFT, timerTextHeight, 2);
        }
        if (minutes < 10)
        {
            TextPainter.drawString(g,
            ":0" + minutes,
            timerX + digitWidth - 2, textY, Graphics.TOP
                    | Graphics.LEFT, timerTextHeight, 2);
        }
        else
        {
            TextPainter.drawString(g,
            ":" + minutes,
            timerX + digitWidth - 2, textY, Graphics.TOP
                    | Graphics.LEFT, timerTextHeight, 2);
        }
        if (hours < 10)
        {
            TextPainter.drawString(g,
            "0" + hours, timerX, textY,
            Graphics.TOP | Graphics.LEFT, timerTextHeight, 2);
        }
        else
        {
            TextPainter.drawString(g,
            String.valueOf(hours), timerX,
            textY, Graphics.TOP | Graphics.LEFT, timerTextHeight,
                    2);
        }

        g.drawImage(timeBarImage,
           width / 2, 0,
        Graphics.LEFT | Graphics.TOP);

        TextPainter
                .drawString(g, "Move: " + app.clickCount, width / 2
                        + moveTextOffsetX, textY, Graphics.TOP | Graphics.LEFT,
                        timerTextHeight, 2);

        // The solved flag is set from paint. Input handlers see it only after a repaint, and
        // nothing here clears it.
        if (isSolved())
        {
            solved = true;

            if (winFrame > 5)
                winFrame = 2;
            else
                winFrame++;

            g.drawImage(winImage, width / 2, height / 2,
            Graphics.HCENTER | Graphics.VCENTER);
        }

        if (backUp)
        {
            g.drawImage(img_back_btn_normal, app.menuList.backX,
                                    height - app.menuList.buttonYOffset, Graphics.TOP
                                            | Graphics.HCENTER);
        }
        else
        {
            g.drawImage(img_back_button, app.menuList.backX,
                                    height-app.menuList.buttonYOffset, Graphics.TOP
                                            | Graphics.HCENTER);
        }

        if (solved)
        {
            if (resetUp)
            {
                g.drawImage(img_reset_btn_normal,
                    app.menuList.okX, height - app.menuList.buttonYOffset, Graphics.TOP | Graphics.HCENTER);
                
            }
            else
            {
                g.drawImage(img_reset_btn,
                    app.menuList.okX, height - app.menuList.buttonYOffset, Graphics.TOP | Graphics.HCENTER);                

            }

        }
    }

    /** Next index within [min, max), wrapping around. */
    private static final int nextIndex(int col, int min, int max)
    {
        return (col < max - 1)? ++col:
                                min; // Wrap around
    }

    /**
     * These static accessors let helper classes such as the rotator and flasher reach private
     * state and actions.
     */
    static boolean refreshConnections(PipeGame game)
    {
        return game.updateConnections();
    }

    static int getMinCol(PipeGame game) { return game.minCol; }
    static int getMaxCol(PipeGame game) { return game.maxCol; }
    static int getMinRow(PipeGame game) { return game.minRow; }
    static int getMaxRow(PipeGame game) { return game.maxRow; }
    static Cell[][] getCells(PipeGame game)
    {
        return game.cells;
    }
    static void triggerCellEffect(PipeGame game, Cell cell)
    {
        game.showCellEffect(cell);
    }
    static Cell getSelectedCell(PipeGame game)
    {
        return game.selectedCell;
    }
    static Joints getApp(PipeGame game)
    {
        return game.app;
    }

    /** Previous index within [min, max), wrapping around. */
    private static final int prevIndex(int col, int min, int max)
    {
        return (col > min)?--col:
                           max - 1; // Wrap around
    }

}
