package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Station DB functions
 */
public final class StationStore {

  /* database name */
  public static String storeName = "stations_db";

  /* database instance */
  public static RecordStore store;

  /* a cache of loaded stations */
  public static Station stations[];

  /* if -1 - current  station is unknown. Otherwise, this index is an index
   * of current station in the array above.
   */
  public static int currentIndex=-1;

  public static void setCurrent(Station s, int ind)
  {
	  	PlayerSettings.setLastStation(s);
	  	currentIndex = ind;
  }

  /* load stations from DB, may raise an exception in case internal error */
  public static Station [] loadStations() throws RecordStoreException
  {
	/* first retrieve last station */

	Station lastStation = PlayerSettings.getLastStation();
	// Defaults to 0, so if the last station is not found among the records, the first loaded
	// record becomes current.
	int foundIndex = 0;

	/* get the stations store */
    store = RecordStore.openRecordStore(storeName, true);
    int recs = store.getNumRecords();
    /* if no stations stored, create defaults */
    if(recs == 0)
    {
      // addStation closes the store after each record, so it is reopened below.
      addDefaultStations();
      /* adding closed the store, open it again */
      store = RecordStore.openRecordStore(storeName, true);
      /* invalidate current index */
      currentIndex = -1;
    }

    recs = store.getNumRecords();
    stations = new Station[recs];
    // Array positions follow the enumeration order, not record IDs.
    RecordEnumeration re = store.enumerateRecords(null, null, false);
	int index=0;
    while(re.hasNextElement()){
      int recordId = re.nextRecordId();
      stations[index] = new Station(new String(store.getRecord(recordId)), recordId);
		/* check if it index assignment needed for initialization */
		if(lastStation != null)
		{
			// Stations are matched by name and URL, not by record ID; when duplicates exist the
			// last match wins.
			if(stations[index].name.equals(lastStation.name) &&
				stations[index].url.equals(lastStation.url))
			{
				foundIndex = index;

				currentIndex = index;
			}
		}
		index++;
    }

    re.destroy();

	/* close connection to database */
	store.closeRecordStore();

	// With no records, the saved last station is cleared as well.
	if (stations.length < 1) 
	{
		currentIndex = -1;
		PlayerSettings.setLastStation(null);
	}
	else if(currentIndex == -1)
	{
		/* current station undefined, set it to 1st station */
		currentIndex = foundIndex;
		PlayerSettings.setLastStation(stations[foundIndex]);
	}

	/* return the stations loaded */
    return stations;
  }

  public static void deleteStation(Station site) throws RecordStoreException
  {
	  /* both the given and the current station must exist before the store is touched */
	  site.toString();
	  PlayerSettings.getLastStation().toString();
	  /* get the stations store */
	  store = RecordStore.openRecordStore(storeName, false);
	  // The store is opened without create, so a missing store throws instead of being created.
	  store.deleteRecord(site.recordId);
	  store.closeRecordStore();

	  /* in case we are deleting current station */
	  if(site.name.equals(PlayerSettings.getLastStation().name) &&
			  site.url.equals(PlayerSettings.getLastStation().url))
	  {
		  /* then shift current index */
		  currentIndex--;
		  /* invalidate station cache */
		  loadStations();
	  }

  }
  
  /**
   * Stores the station text as a new record, writes the new record ID back into site, and returns
   * it.
   */
  public static int addStation(Station site) throws RecordStoreException
  {
	String record = site.toString();
	/* prepare to be placed in store */
	byte[] siteBytes = record.getBytes();

	/* open the stations store */
	store = RecordStore.openRecordStore(storeName, false);

	/* add a new station */

	int id = store.addRecord(siteBytes, 0, siteBytes.length);

	/* close store */
	store.closeRecordStore();

	/* assign the db-unique station id */
	site.recordId = id;
	currentIndex++;

	return id;
  }

  
  private static void addDefaultStations() throws RecordStoreException
  {
	  // Each default uses the Station record layout of four newline-separated fields.
	  addStation(new Station("Country Music USA\nchicago7.thepuremix.com:8048\nCountry, Americana\n24", -1));
	addStation(new Station("(- Radio Show Net -)\nradioshownet.com:8500\nVarious\n32", -1));
	addStation(new Station("Darik Radio, Sofia, BULGARIA - live broadcast from the U.S.A.\nsc1.abacast.com:8090\nlive\n32", -1));
	addStation(new Station("ESPN WWNB\n209.97.223.221:8000\nSports\n32", -1));
	
  }

}
