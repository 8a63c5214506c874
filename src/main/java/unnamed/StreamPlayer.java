/*
 * Holds the single current stream and its PlaybackState in static fields. reset must run before
 * play or stop because it creates the state object. play records the URL and listener, stops any
 * running stream, and starts a worker. The worker's run picks the player class from
 * PlayerSettings.isSinglePlayer and starts that player on its own thread.
 */
package unnamed;

public final class StreamPlayer
implements Runnable
{
public static PlaybackState state;
public static RadioPlayer stream;
public static String url;
public static StatusListener listener;

public static void reset()
{
  state = new PlaybackState();
  stream = null;
  url="";
  state.setRunning( false );
  listener=null;
}

public static void play (String url, StatusListener listener)
{
  StreamPlayer.listener = listener;
  StreamPlayer.url=url;
  
  if (StreamPlayer.getState().running)
  {
    StreamPlayer.stop();
  }      
  StreamPlayer player= new StreamPlayer ();
  new Thread(player).start();
}
public static synchronized void stop ()
{
  if (stream !=null)
    stream.stop("");
  stream = null;
  state.setStatus("Остановлено");
  state.setRunning(false);
  if( StreamPlayer.listener != null )
    StreamPlayer.listener.onPlayingChanged(false);
  System.gc();
}

public static PlaybackState getState()
{
  return state;
}
public void run()
{
  if (!getState().running)
  {
    if (PlayerSettings.isSinglePlayer())
      stream = new HttpRadioPlayer( this.url );
    else
      stream = new ListenerRadioPlayer( this.url );
    state.setRunning(true);
    new Thread(stream).start();
  }
}
public static synchronized void setVolume( int volume)
{
  // Calls the current stream directly, so with no stream started it throws NullPointerException.
  stream.setVolume(volume);
}
}
