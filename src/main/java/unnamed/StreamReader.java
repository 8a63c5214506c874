package unnamed;

import java.io.InputStream;

/* Pulls the data from input stream to AudioBuffer */
public final class StreamReader extends Thread{

  public InputStream input;
  public byte []buffer;
  public AudioBuffer sink;
  public int bufferSize;

  public StreamReader(InputStream ins, AudioBuffer sink, int bSize)
  {
    bufferSize = bSize;
    buffer = new byte[bufferSize];
    this.sink = sink;
    this.input = ins;
  }
  
  /**
   * Copies chunks until end of stream, until the sink returns -1 or until the player stops. The
   * stop flag is checked only between blocking reads. Any exception ends the thread silently.
   */
  public final void run(){
    try
    {
      int read;

      while (true)
	    {
        /* if stop flag is set, break fast! */
	      if(!StreamPlayer.getState().running)
		      return;
	      if((read = input.read(buffer)) == -1)
	      {
	        break;
	      }
	      
	      if (sink.write(buffer, read) == -1)
	      	break;
	    }
    }
    catch(Exception e)
    {
    }
  }
}
