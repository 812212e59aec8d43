/*
 * Repaints the canvas every 500 ms until canvas.running turns false, ignoring any exception raised
 * by the sleep or the repaint.
 */
package unnamed;

public final class RepaintThread extends Thread
{
	
	private MainCanvas canvas;

	public RepaintThread(MainCanvas c)
	{
		canvas = c;
	}
	
	public final void run() 
	{
		while (canvas.running) 
		{
		    try
			{
				sleep(500L);
				canvas.repaint();
			}
			catch (Exception e)
			{
				
			}
		}
	}
}
