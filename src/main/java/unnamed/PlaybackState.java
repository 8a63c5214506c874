package unnamed;

public final class PlaybackState
{
public boolean stopping = false;
private String status="";
public synchronized void setStopping (boolean flag)
{
  try
  {
  this.stopping = flag;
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
