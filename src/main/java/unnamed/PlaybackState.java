/*
 * Holds the playback running flag and the latest status text, and passes each new status to the
 * listener registered on StreamPlayer.
 */
package unnamed;

public final class PlaybackState
{
public boolean running = false;
private String status="";
public synchronized void setRunning (boolean flag)
{
  try
  {
  this.running = flag;
  }catch (Exception e)
  {
    e.toString();
  }
}
public synchronized void setStatus (String status)
{
  this.status = status;
  if( StreamPlayer.listener != null )
    StreamPlayer.listener.onStatus( this.status );
}
}
