/*
 * Persists the game's settings, saved session, playlists, folder list, high-score tables, team
 * roster and buddy names in MIDP record stores, each store keeping a fixed record layout. Private
 * helpers turn a Persistable into one record through a DataOutputStream, or fill it from one
 * record through a DataInputStream, and a flag picks the state form or the extra form. Most public
 * methods open their store, call a helper for a fixed record ID, and close the store in a finally
 * block. They return 1 on success, -3 on a record store error and -4 when the store is full. Some
 * stores are laid out by a load or init call that creates placeholder records, so later calls that
 * open the store without creating it and use setRecord on those IDs depend on that call having run
 * first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreManager
{
	/**
	 * Lazily created by getInstance; the static helpers and static public methods do not use it.
	 */
	private static RecordStoreManager instance = null;
	/**
	 * Slot ID where the last insertHighScore call placed its new score; it is left unchanged when
	 * the score ranks below all five entries of its table.
	 */
	public static int insertIndex = 0;
	
	public RecordStoreManager()
	{
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static RecordStoreManager getInstance()
	{
		if (instance == null)
			instance = new RecordStoreManager();
		
		return instance;
	}
	
	/**
	 * Serializes record with writeState, or with writeExtra when writeExtra is set, and overwrites
	 * the existing record index with the bytes. The index must already exist in the store; a
	 * missing ID raises a RecordStoreException and gives -3, while success gives 1.
	 */
	private static byte writeRecord(Persistable record, RecordStore store,
			int index, boolean writeExtra)
	{
		ByteArrayOutputStream baOutStream = null;
		DataOutputStream daoutStream = null;
		try
		{
			baOutStream = new ByteArrayOutputStream();
			daoutStream = new DataOutputStream(baOutStream);
			if (!writeExtra)
			{
				record.writeState(daoutStream);
			}
			else
			{
				record.writeExtra(daoutStream);
			}
			byte[] data = baOutStream.toByteArray();
			store.setRecord(index, data, 0, data.length);
		}
		catch (RecordStoreFullException e)
		{
			// RecordStoreFullException is a subclass of RecordStoreException, so its handler has
			// to come first to keep -4 distinct from -3.
			return -4;
		}
		catch (RecordStoreException e)
		{
			return -3;
		}
		finally
		{
			try
			{
				baOutStream.close();
				daoutStream.close();
			}
			catch (Exception e)
			{
			}
		}
		return 1;
	}
	
	/**
	 * Same serialization as writeRecord, but adds a new record instead of overwriting one and
	 * returns the record ID that addRecord assigns (1 for the first record of a new store), or -4
	 * or -3 on failure. Callers that narrow this int to a byte keep the ID intact only while it
	 * stays below 128.
	 */
	private static int appendRecord(Persistable record, RecordStore store,
			boolean writeExtra)
	{
		ByteArrayOutputStream baOutStream = null;
		DataOutputStream daoutStream = null;
		try
		{
			baOutStream = new ByteArrayOutputStream();
			daoutStream = new DataOutputStream(baOutStream);
			if (!writeExtra)
			{
				record.writeState(daoutStream);
			}
			else
			{
				record.writeExtra(daoutStream);
			}
			byte[] data = baOutStream.toByteArray();
			int result = store.addRecord(data, 0, data.length);
			return result;
		}
		catch (RecordStoreFullException e)
		{
			return -4;
		}
		catch (RecordStoreException e)
		{
			return -3;
		}
		finally
		{
			try
			{
				baOutStream.close();
				daoutStream.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Fills record from record index with readState, or readExtra when readExtra is set. A record
	 * added with no data makes getRecord return null, so building the input stream throws and the
	 * general catch returns 1 with record's fields left as they were. Placeholder slots therefore
	 * read back as successes; an invalid ID or closed store gives -3.
	 */
	private static byte readRecord(Persistable record, RecordStore store,
			int index, boolean readExtra)
	{
		ByteArrayInputStream baInStream = null;
		DataInputStream daInStream = null;
		try
		{
			byte[] data = store.getRecord(index);
			baInStream = new ByteArrayInputStream(data);
			daInStream = new DataInputStream(baInStream);
			if (!readExtra)
			{
				record.readState(daInStream);
			}
			else
			{
				record.readExtra(daInStream);
			}
		}
		catch (RecordStoreException e)
		{
			return -3;
		}
		catch (Exception e)
		{
			// any other failure while reading still counts as success
			return 1;
		}
		finally
		{
			try
			{
				baInStream.close();
				daInStream.close();
			}
			catch (Exception e)
			{
			}
		}
		return 1;
	}
	
	/**
	 * Overwrites record 1 of Settings; the store is opened without creating it, so loadSettings
	 * must have run once to create the store and its first record.
	 */
	public final byte saveSettings(SettingsData settings)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("Settings", false);
			result = writeRecord(settings, store, 1, false);
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * On first run creates Settings and saves the caller's current values as record 1, so whatever
	 * defaults settings holds become the stored state; on later runs settings is filled from
	 * record 1.
	 */
	public final byte loadSettings(SettingsData settings)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("Settings", true);
			if (store.getNumRecords() == 0)
			{
				result = appendSettings(settings, store);
			}
			else
			{
				result = readRecord(settings, store, 1, false);
			}
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Appends the settings state as a new record; in an empty store this becomes record 1, the ID
	 * that saveSettings and loadSettings use afterwards.
	 */
	private static byte appendSettings(SettingsData settings, RecordStore store)
	{
		ByteArrayOutputStream baOutStream = null;
		DataOutputStream daoutStream = null;
		try
		{
			baOutStream = new ByteArrayOutputStream();
			daoutStream = new DataOutputStream(baOutStream);
			settings.writeState(daoutStream);
			byte[] data = baOutStream.toByteArray();
			store.addRecord(data, 0, data.length);
		}
		catch (RecordStoreFullException e)
		{
			return -4;
		}
		catch (RecordStoreException e)
		{
			return -3;
		}
		finally
		{
			try
			{
				baOutStream.close();
				daoutStream.close();
			}
			catch (Exception e)
			{
			}
		}
		return 1;
	}
	
	/**
	 * On first run builds the seven-record GameSession layout from the caller's current lock
	 * states and session state; on later runs restores both lock states from record 1 and the rest
	 * from record 2.
	 */
	public final byte loadGameSession(GameSession gameSession)
	{
		byte result = 1;
		RecordStore store = null;
		try
		{
			// The GameSession layout depends on this creation order. Record 1 is the two-byte
			// header (the two lock states) and record 2 the session state. Records 3 and 4 hold the full
			// quiz and match states, record 5 the team header, and records 6 and 7 the extra quiz
			// and match states.
			store = RecordStore.openRecordStore("GameSession", true);
			if (store.getNumRecords() == 0)
			{
				writeSessionHeader(gameSession, store);
				appendState(gameSession, store);
				// empty placeholder records for the remaining session slots
				store.addRecord(null, 0, 0);
				
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
			}
			else
			{
				// Same layout writeSessionHeader writes: lockState, then pendingLockState.
				byte[] data = store.getRecord(1);
				// data[1] exists because record 1 always holds two bytes, written in this order by
				// both writeSessionHeader and saveSessionHeader.
				gameSession.lockState = data[0];
				gameSession.pendingLockState = data[1];
				result = readRecord(gameSession, store, 2, false);
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Adds the two lock states as a raw two-byte record, which is record 1 in an empty store.
	 * Record store exceptions propagate to loadGameSession, which maps them to -4 or -3.
	 */
	private static void writeSessionHeader(GameSession gameSession,
			RecordStore store) throws RecordStoreFullException, RecordStoreException
	{
		byte[] data = { gameSession.lockState, gameSession.pendingLockState };
		store.addRecord(data, 0, data.length);
	}
	
	/**
	 * Works like appendRecord with writeState but returns only 1, -3 or -4 and drops the new ID.
	 * Its callers rely on position instead: it becomes record 2 in a new GameSession after the
	 * header, and record 1 in a new PrePlaylist.
	 */
	private static byte appendState(Persistable record, RecordStore store)
	{
		ByteArrayOutputStream baOutStream = null;
		DataOutputStream daoutStream = null;
		try
		{
			baOutStream = new ByteArrayOutputStream();
			daoutStream = new DataOutputStream(baOutStream);
			record.writeState(daoutStream);
			byte[] data = baOutStream.toByteArray();
			store.addRecord(data, 0, data.length);
		}
		catch (RecordStoreFullException e)
		{
			return -4;
		}
		catch (RecordStoreException e)
		{
			return -3;
		}
		finally
		{
			try
			{
				baOutStream.close();
				daoutStream.close();
			}
			catch (Exception e)
			{
			}
		}
		return 1;
	}
	
	/**
	 * Reads the team header from GameSession record 5; because the store is opened without create,
	 * a store never set up by loadGameSession yields -3.
	 */
	public final byte loadTeamHeader(TeamHeader header)
	{
		byte result = 0;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			result = readRecord(header, store, 5, false);
		}
		catch (RecordStoreException e)
		{
			result = -3;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * isSmall chooses the extra form in record 6 over the full state in record 3, matching what
	 * saveQuizState writes for the same flag.
	 */
	public final byte loadQuizState(PlayerState partA, boolean isSmall)
	{
		byte result = 0;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			if (isSmall)
			{
				result = readRecord(partA, store, 6, true);
			}
			else
			{
				result = readRecord(partA, store, 3, false);
			}
		}
		catch (RecordStoreException e)
		{
			result = -3;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Match-state counterpart of loadQuizState: record 7 with readExtra when isSmall, otherwise
	 * record 4 with readState.
	 */
	public final byte loadMatchState(ExtendedState partB, boolean isSmall)
	{
		byte result = 0;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			if (isSmall)
			{
				result = readRecord(partB, store, 7, true);
			}
			else
			{
				result = readRecord(partB, store, 4, false);
			}
		}
		catch (RecordStoreException e)
		{
			result = -3;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Overwrites GameSession record 5, the slot loadGameSession created empty and loadTeamHeader
	 * reads back.
	 */
	public final byte saveTeamHeader(TeamHeader header)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			result = writeRecord(header, store, 5, false);
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Writes the quiz state into record 6 through writeExtra when isSmall, or into record 3
	 * through writeState. A later load must pass the same isSmall, since the two forms live in
	 * separate records.
	 */
	public final byte saveQuizState(PlayerState sessionA, boolean isSmall)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			if (isSmall)
			{
				result = writeRecord(sessionA, store, 6, true);
			}
			else
			{
				result = writeRecord(sessionA, store, 3, false);
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Match-state counterpart of saveQuizState, using record 7 for the extra form and record 4 for
	 * the full state.
	 */
	public final byte saveMatchState(ExtendedState sessionB, boolean isSmall)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			if (isSmall)
			{
				result = writeRecord(sessionB, store, 7, true);
			}
			else
			{
				result = writeRecord(sessionB, store, 4, false);
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Replaces record 1 with the current two lock states in the byte order loadGameSession reads
	 * back; being static, it runs without the shared instance.
	 */
	public static byte saveSessionHeader(GameSession gameSession)
	{
		RecordStore store = null;
		byte result = 1;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			byte[] data =
			{ gameSession.lockState, gameSession.pendingLockState };
			store.setRecord(1, data, 0, data.length);
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Overwrites record 2, the session state that loadGameSession restores with readState.
	 */
	public final byte saveSessionState(GameSession gameSession)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("GameSession", false);
			result = writeRecord(gameSession, store, 2, false);
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * On first run stores the caller's playlist as record 1 and adds four empty records so IDs 2
	 * to 5 exist for the setRecord calls in savePlaylist; on later runs it reads record 1.
	 */
	public final byte loadPlaylist(PlaylistData playlist)
	{
		byte result = 0;
		RecordStore store = null;
		try
		{
			// PrePlaylist layout: record 1 is the playlist, records 2 to 4 hold one entry per
			// difficulty from recordForDifficulty, and record 5 holds the team entry.
			store = RecordStore.openRecordStore("PrePlaylist", true);
			if (store.getNumRecords() == 0)
			{
				result = appendState(playlist, store);
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
			}
			else
			{
				result = readRecord(playlist, store, 1, false);
			}
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * team picks the shared record 5 whatever difficulty is. Otherwise a difficulty outside 0 to 2
	 * maps to record 0, which getRecord rejects, so the call returns -3.
	 */
	public final byte loadPlaylistEntry(SongList entry,
			int difficulty, boolean team)
	{
		int index = 0;
		if (!team)
		{
			index = recordForDifficulty(difficulty);
		}
		else
		{
			index = 5;
		}
		byte result = 0;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("PrePlaylist", false);
			result = readRecord(entry, store, index, false);
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Any positive teamSize stores entry in record 5, otherwise in the difficulty's record. The
	 * playlist in record 1 is rewritten only after the entry write returns 1, so a failed entry
	 * write leaves it unchanged. Example: difficulty 1 with teamSize 0 writes record 3, then
	 * record 1.
	 */
	public final byte savePlaylist(PlaylistData playlist,
			SongList entry, int difficulty, byte teamSize)
	{
		int index = 0;
		if (teamSize > 0)
		{
			index = 5;
		}
		else
		{
			index = recordForDifficulty(difficulty);
		}
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("PrePlaylist", false);
			result = writeRecord(entry, store, index, false);
			if (result == 1)
			{
				result = writeRecord(playlist, store, 1, false);
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Reads record 1 of FolderList; the store is opened without create, so it must already exist
	 * through initFolderList, or the call gives -3.
	 */
	public final byte loadFolderList(RecentFileList folderList)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("FolderList", false);
			result = readRecord(folderList, store, 1, false);
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Returns 1 both when it creates the store and when one already exists; records in an existing
	 * store are left untouched.
	 */
	public static byte initFolderList()
	{
		byte result = 1;
		RecordStore store = null;
		try
		{
			// A fresh store gets one empty record so record 1 exists for the later setRecord in
			// saveFolderList.
			store = RecordStore.openRecordStore("FolderList", true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(null, 0, 0);
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Overwrites record 1, the slot initFolderList creates; failures also print a stack trace
	 * before the code is returned.
	 */
	public final byte saveFolderList(RecentFileList folderList)
	{
		RecordStore store = null;
		byte result = 0;

		try
		{
			store = RecordStore.openRecordStore("FolderList", false);
			result = writeRecord(folderList, store, 1, false);
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
			result = -4;
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	public final boolean hasFolderList()
	{
		return recordStoreExists("FolderList");
	}
	
	/**
	 * listRecordStores returns null when the suite owns no stores, which counts as not found;
	 * names are compared exactly, case included.
	 */
	private static boolean recordStoreExists(String recordStoreName)
	{
		String[] recordStores = RecordStore.listRecordStores();
		if (recordStores != null)
		{
			for (int i = 0; i < recordStores.length; i++)
			{
				if (recordStores[i].equals(recordStoreName))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps difficulty 0, 1 and 2 to PrePlaylist records 2, 3 and 4. Any other value gives 0.
	 */
	private static int recordForDifficulty(int difficulty)
	{
		switch (difficulty)
		{
			case 0:
				return 2;
			case 1:
				return 3;
			case 2:
				return 4;
			default:
				return 0;
		}
	}
	
	/**
	 * Single-player mode fills first, second and third from HighScores records 1 to 3 with
	 * readState and stops at the first result of 0 or less. Multiplayer mode chooses a store by
	 * numPlayers 2, 3 or 4 and reads the three five-record tables slot by slot with readExtra into
	 * temporary objects.
	 */
	public final byte loadHighScoreTable(HighScores first, HighScores second,
			HighScores third, boolean multi, int numPlayers)
	{
		byte result = 1;
		RecordStore store = null;
		try
		{
			if (!multi)
			{
				// Creating the store here turns a missing table into an empty store, whose reads
				// of records 1 to 3 then fail with -3.
				store = RecordStore.openRecordStore("HighScores", true);
			}
			else
			{
				switch (numPlayers)
				{
				case 2:
					store = RecordStore.openRecordStore("highscoreMP_2Player", true);
					break;
				case 3:
					store = RecordStore.openRecordStore("highscoreMP_3Player", true);
					break;
				case 4:
					store = RecordStore.openRecordStore("highscoreMP_42Player", true);
					break;
				}
			}

			if (!multi)
			{
				result = readRecord(first, store, 1, false);
				if (result <= 0)
				{
					// Returning from inside try still runs the finally block, which closes the
					// store.
					return result;
				}
				result = readRecord(second, store, 2, false);
				if (result <= 0)
				{
					return result;
				}
				result = readRecord(third, store, 3, false);
				if (result <= 0)
				{
					return result;
				}
			}
			else
			{
				// three tables of five records each, starting at 1, 6 and 11
				int one = 1;
				int two = 6;
				int three = 11;
				int curIndex1 = 0;
				int curIndex2 = 0;
				int curIndex3 = 0;
				for (int i = 0; i < 5; i++)
				{
					HighScores firstEntry = new HighScores();
					HighScores secondEntry = new HighScores();
					HighScores thirdEntry = new HighScores();
					
					result = readRecord(firstEntry, store, one, true);
					if (result <= 0)
					{
						return result;
					}
					result = readRecord(secondEntry, store, two, true);
					if (result <= 0)
					{
						return result;
					}
					result = readRecord(thirdEntry, store, three, true);
					if (result <= 0)
					{
						return result;
					}
					
					// Only slots whose lastName is set are copied, packed to the front of the
					// caller's arrays, while recordIds keeps each entry's real record ID. Example:
					// if slots 1 and 3 have names and slots 2, 4 and 5 do not, first gets two
					// entries with recordIds 1 and 3.
					if (firstEntry.lastName != null)
					{
						first.names[curIndex1] = firstEntry.lastName;
						first.scores[curIndex1] = firstEntry.lastScore;
						first.recordIds[curIndex1++] = one;
					}
					if (secondEntry.lastName != null)
					{
						second.names[curIndex2] = secondEntry.lastName;
						second.scores[curIndex2] = secondEntry.lastScore;
						second.recordIds[curIndex2++] = two;
					}
					if (thirdEntry.lastName != null)
					{
						third.names[curIndex3] = thirdEntry.lastName;
						third.scores[curIndex3] = thirdEntry.lastScore;
						third.recordIds[curIndex3++] = three;
					}
					// Moving all three IDs together walks slots 1 to 5, 6 to 10 and 11 to 15 over
					// the five passes.
					one++;
					two++;
					three++;
				}
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Appends the record's state to HighScores and returns its new record ID, or -4 or -3. The int
	 * return keeps IDs above 127 intact; record IDs are not reused, so once records 1 to 3 exist
	 * every new ID is at least 4.
	 */
	public final int addHighScore(PlaylistRecord record)
	{
		RecordStore store = null;
		int result = 0;
		try
		{
			store = RecordStore.openRecordStore("HighScores", true);
			result = appendRecord(record, store, false);
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * multi selects both the store, by mode 2 to 4, and the extra form for reading; index is a
	 * record ID, such as one taken from the recordIds that loadHighScoreTable fills.
	 */
	public final byte loadHighScore(PlaylistRecord highScoreRecord,
			int index, boolean multi, byte mode)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			if (!multi)
			{
				store = RecordStore.openRecordStore("HighScores", true);
			}
			else
			{
				switch (mode)
				{
				case 2:
					store = RecordStore.openRecordStore("highscoreMP_2Player", true);
					break;
				case 3:
					store = RecordStore.openRecordStore("highscoreMP_3Player", true);
					break;
				case 4:
					store = RecordStore.openRecordStore("highscoreMP_42Player", true);
					break;
				}

			}
			result = readRecord(highScoreRecord, store, index, multi);
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	public final boolean hasHighScores()
	{
		return recordStoreExists("HighScores");
	}
	
	/**
	 * Only the two-player store is checked; saveMultiplayerScores creates the three multiplayer
	 * stores in one pass and deletes all three when it fails.
	 */
	public final boolean hasMultiplayerHighScores()
	{
		return recordStoreExists("highscoreMP_2Player");
	}
	
	/**
	 * In multiplayer mode only first is used, because saveMultiplayerScores fills all three stores
	 * from it. In single-player mode only an empty HighScores store is filled, with records 1 to 3
	 * taken from first, second and third in that order. If records already exist, nothing is
	 * written and 1 is returned.
	 */
	public final byte saveHighScoreTable(HighScores first,
			HighScores second, HighScores third, boolean isMulti)
	{
		byte result = 1;
		RecordStore store = null;
		try
		{
			
			if (isMulti)
			{
				result = saveMultiplayerScores(first);
			}
			else
			{
				store = RecordStore.openRecordStore("HighScores", true);
				if (store.getNumRecords() == 0)
				{
					result = (byte) appendRecord(first, store, false);
					if (result <= 0)
					{
						try
						{
							store.closeRecordStore();
						}
						catch (Exception e)
						{
						}
						// Deleting the store after a partial write leaves no half-built table, so
						// the next call sees an empty store again and retries all three appends.
						RecordStore.deleteRecordStore("HighScores");
						return result;
					}
					result = (byte) appendRecord(second, store, false);
					if (result <= 0)
					{
						try
						{
							store.closeRecordStore();
						}
						catch (Exception e)
						{
						}
						RecordStore.deleteRecordStore("HighScores");
						return result;
					}
					result = (byte) appendRecord(third, store, false);
					if (result <= 0)
					{
						try
						{
							store.closeRecordStore();
						}
						catch (Exception e)
						{
						}
						RecordStore.deleteRecordStore("HighScores");
						return result;
					}
				}
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
			// This also cleans up when an exception, rather than an append, set result to -3 or
			// -4.
			if (result <= 0 && !isMulti)
			{
				try
				{
					RecordStore.deleteRecordStore("HighScores");
				}
				catch (Exception e)
				{
				}
			}
		}
		return result;
	}
	
	/**
	 * Appends 15 copies of the extra form of scoreSave to the 2-, 3- and 4-player stores in turn.
	 * In a new store this lays out three tables of five slots starting at 1, 6 and 11. Any failure
	 * returns early, and the finally block then deletes all three stores, including any already
	 * completed.
	 */
	private byte saveMultiplayerScores(HighScores scoreSave)
	{
		byte result = 1;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("highscoreMP_2Player", true);
			for (int i = 0; i < 15; i++)
			{
				result = (byte) appendRecord(scoreSave, store, true);
				if (result <= 0)
				{
					try
					{
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
					return result;
				}
			}
			// store is cleared between stores so that, if the next open throws, the finally block
			// does not close the previous store again.
			store.closeRecordStore();
			store = null;
			store = RecordStore.openRecordStore("highscoreMP_3Player", true);
			for (int i = 0; i < 15; i++)
			{
				result = (byte) appendRecord(scoreSave, store, true);
				if (result <= 0)
				{
					try
					{
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
					return result;
				}
			}
			store.closeRecordStore();
			store = null;
			store = RecordStore.openRecordStore("highscoreMP_42Player", true);
			for (int i = 0; i < 15; i++)
			{
				result = (byte) appendRecord(scoreSave, store, true);
				if (result <= 0)
				{
					try
					{
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
					return result;
				}
			}
			store.closeRecordStore();
			return result;
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
				{
					store.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
			if (result <= 0)
			{
				try
				{
					RecordStore.deleteRecordStore("highscoreMP_2Player");
				}
				catch (Exception e)
				{
				}
				try
				{
					RecordStore.deleteRecordStore("highscoreMP_3Player");
				}
				catch (Exception e)
				{
				}
				try
				{
					RecordStore.deleteRecordStore("highscoreMP_42Player");
				}
				catch (Exception e)
				{
				}
			}
		}
		return result;
	}
	
	/**
	 * Records 1 to 3 hold the per-difficulty tables written by saveHighScore and
	 * saveHighScoreTable, so they are refused. Any other ID, such as one from addHighScore, is
	 * deleted, and record store errors, including an unknown ID, are ignored.
	 */
	public static void deleteHighScore(int index)
	{
		if (index == 1 || index == 2 || index == 3)
		{
			throw new IllegalArgumentException();
		}
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("HighScores", true);
			store.deleteRecord(index);
		}
		catch (RecordStoreException e)
		{
		}
		finally
		{
			try
			{
				if (store != null)
				{
					store.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * A difficulty outside 0 to 2 leaves index at -1, which setRecord rejects, so the call returns
	 * -3 without writing.
	 */
	public final byte saveHighScore(HighScores scores, int difficulty)
	{
		RecordStore store = null;
		int result = 1;
		try
		{
			store = RecordStore.openRecordStore("HighScores", true);
			int index = -1;
			// Difficulties 0 to 2 map to the fixed records 1 to 3.
			switch (difficulty)
			{
			case 0:
				index = 1;
				break;
			case 1:
				index = 2;
				break;
			case 2:
				index = 3;
				break;
			default:
				break;
			}
			result = writeRecord(scores, store, index, false);
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
				{
					store.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}
		return (byte)result;
	}
	
	/**
	 * Reads the Team record named by header.teamRecordId. On a timestamp match, team.extra
	 * receives that ID, so a later saveTeam with replace overwrites the same record. Every
	 * exception, a bad record ID included, is reported as -3.
	 */
	public final byte loadSessionTeam(Profile team, TeamHeader header)
	{
		RecordStore store = null;
		byte result = 0;
		try
		{
			store = RecordStore.openRecordStore("Team", true);
			result = readRecord(team, store, header.teamRecordId, false);
			if (result == 1)
			{
				// A stored member with a different saved time is rejected with -5 and gets no
				// record ID.
				if (team.timestamp != header.timestamp)
				{
					result = -5;
				}
				else
				{
					team.extra = header.teamRecordId;
				}
			}
		}
		catch (Exception e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (RecordStoreException e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds team.records with one Profile per Team record, filling the array from its last
	 * index backwards as the enumeration advances. With no filter or comparator the enumeration
	 * order is undefined, so the array order need not follow record IDs. result ends as the
	 * outcome of the last record read.
	 */
	public final byte loadTeam(NameListScreen team)
	{
		RecordStore store = null;
		byte result = 1;
		try
		{
			store = RecordStore.openRecordStore("Team", true);
			int numRecords = store.getNumRecords();
			team.records = new Profile[(numRecords == 0)
					? 0
							: numRecords];
			RecordEnumeration recordEnum = store.enumerateRecords(null,
					null, false);
			int curIndex = numRecords - 1;
			int curRecord = 0;
			while (recordEnum.hasNextElement())
			{
				curRecord = recordEnum.nextRecordId();
				team.records[curIndex] = new Profile();
				// extra carries the record ID so saveTeam with replace and deleteTeam can later
				// address this same record.
				team.records[curIndex].extra = curRecord;
				result = readRecord(team.records[curIndex], store, curRecord,
						false);
				curIndex--;
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * mode 0, 1 or 2 picks the table starting at slot 1, 6 or 11 of the chosen store. The new
	 * score lands in the first slot whose stored totalLength is not greater than newRecScore, so
	 * on a tie the new score goes above the older one, and each lower entry moves down one slot.
	 */
	public final byte insertHighScore(byte mode, PlaylistRecord scoreRecord)
	{
		RecordStore store = null;
		byte result = 1;
		int index = -1;
		try
		{
			String recStoreName;
			// The store is chosen by the record's own entryCount field, not by the mode parameter.
			switch (scoreRecord.entryCount)
			{
			case 2:
				recStoreName = "highscoreMP_2Player";
				store = RecordStore.openRecordStore(recStoreName, true);
				break;
			case 3:
				recStoreName = "highscoreMP_3Player";
				store = RecordStore.openRecordStore(recStoreName, true);
				break;
			case 4:
				recStoreName = "highscoreMP_42Player";
				store = RecordStore.openRecordStore(recStoreName, true);
				break;
			default:
				break;
			}
			switch (mode)
			{
			case 0:
				index = 1;
				break;
			case 1:
				index = 6;
				break;
			case 2:
				index = 11;
				break;
			default:
				break;
			}
			int curIndex = index;
			PlaylistRecord buffer = null;
			PlaylistRecord carried = null;
			boolean replace = false;
			short newRecScore = scoreRecord.totalLength;

			// insert the new score at its place and shift the lower ones down
			for (int i = 0; i < 5; i++)
			{
				buffer = new PlaylistRecord();
				result = readRecord(buffer, store, curIndex, true);
				if (result <= 0)
				{
					return result;
				}
				// Example: table 90, 70, 50, 40, 30 with new score 60. Slots 1 and 2 are skipped,
				// slot 3 gets 60 and carries 50, slot 4 gets 50 and carries 40, slot 5 gets 40 and
				// carries 30, and 30 drops off when the loop ends.
				if (!replace)
				{
					if (buffer.totalLength > newRecScore)
					{
						curIndex++;
						continue;
					}

					replace = true;
					// insertIndex is set before the write, so it names this slot even if that
					// write then fails.
					insertIndex = curIndex;
					result = writeRecord(scoreRecord, store, curIndex, true);
					if (result <= 0)
					{
						return result;
					}
					carried = buffer;
				}
				else
				{
					// A carried entry with a null name came from an empty slot, so nothing below
					// it needs shifting and the remaining slots keep their contents.
					if (carried.name == null)
					{
						break;
					}
					result = writeRecord(carried, store, curIndex, true);
					if (result <= 0)
					{
						return result;
					}
					carried = buffer;
				}
				curIndex++;
			}

		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}
	
	/**
	 * Needs at least 120 bytes free in Team and returns -4 without writing otherwise. On the
	 * append path the return stays 1 rather than the new ID, which reaches the caller only through
	 * team.currentRecord.extra.
	 */
	public final byte saveTeam(Profile member,
			NameListScreen team, boolean replace)
	{
		byte result = 1;
		int recordID = 0;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("Team", true);
			if (store.getSizeAvailable() >= 120)
			{
				// Without replace, appends a new record and stores its ID in the roster's current
				// entry. With replace, overwrites the record named by member.extra.
				if (!replace)
				{
					recordID = appendRecord(member, store, false);
					if (recordID >= 0)
					{
						team.currentRecord.extra = recordID;
					}
					else
					{
						return (byte)recordID;
					}
				}
				else
				{
					result = writeRecord(member, store, member.extra, false);
					if (result < 0)
					{
						return result;
					}
				}
			}
			else
			{
				store.closeRecordStore();
				return -4;
			}
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Deletes the Team record with this ID, such as the ID that loadTeam or saveTeam stores in a
	 * Profile's extra; a missing store or unknown ID gives -3.
	 */
	public static byte deleteTeam(int recordID)
	{
		RecordStore store = null;
		byte result = 1;
		try
		{
			store = RecordStore.openRecordStore("Team", false);
			store.deleteRecord(recordID);
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Record 1 of buddies holds a signed count byte followed by that many modified UTF-8 strings.
	 * The count also becomes NameListScreen.nameLimit, a static value shared across the class; an
	 * empty store gives no names and a limit of 0.
	 */
	public static byte loadBuddies(NameListScreen team)
	{
		String[] buddies = null;
		byte[] data = null;
		RecordStore store = null;
		byte result = 1;
		try
		{
			ByteArrayInputStream baInStream = null;
			DataInputStream daInStream = new DataInputStream(baInStream);
			store = RecordStore.openRecordStore("buddies", true);
			if (store.getNumRecords() > 0)
			{
				data = store.getRecord(1);
				baInStream = new ByteArrayInputStream(data);
				daInStream = new DataInputStream(baInStream);
				byte nameCount = daInStream.readByte();
				NameListScreen.nameLimit = nameCount;
				buddies = new String[nameCount];
				if (nameCount > 0)
				{
					for (int i = 0; i < nameCount; i++)
					{
						buddies[i] = daInStream.readUTF();
					}
				}
			}else
			{
				buddies = new String[0];
				NameListScreen.nameLimit = 0;
			}
			team.names = buddies;
		}
		catch (IOException e)
		{
			result = -3;
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Writes the layout loadBuddies reads. writeByte keeps only the low eight bits and readByte
	 * reads them back signed, so the count survives the round trip only for up to 127 names. An
	 * existing record is overwritten; an empty store gets a new record, which is record 1.
	 */
	public static byte saveBuddies(String[] names)
	{
		byte[] data = null;
		ByteArrayOutputStream baOutStream = null;
		DataOutputStream daOutStream = null;
		RecordStore store = null;
		byte result = 1;
		try
		{
			baOutStream = new ByteArrayOutputStream();
			daOutStream = new DataOutputStream(baOutStream);
			
			store = RecordStore.openRecordStore("buddies", true);
			int count = names.length;
			// nameLimit is updated before the write, so it reflects names even when the store
			// write then fails.
			NameListScreen.nameLimit = count;
			if (count < 1)
			{
				daOutStream.writeByte(count);
			}
			else
			{
				daOutStream.writeByte(count);
				for (int i = 0; i < count; i++)
				{
					daOutStream.writeUTF(names[i]);
				}
			}
			data = baOutStream.toByteArray();
			RecordEnumeration enumerator = store.enumerateRecords(null, null, false);
			if (store.getNumRecords() > 0)
			{
				// With no filter, previousRecordId on a fresh enumeration returns the last record;
				// only this method adds to buddies and only when it is empty, so that is the
				// single record loadBuddies reads.
				store.setRecord(enumerator.previousRecordId(), data, 0, data.length);
			}else
			{
				store.addRecord(data, 0, data.length);
			}
			// Releases the enumeration before the store is closed in the finally block.
			enumerator.destroy();
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (RecordStoreFullException e)
		{
			result = -4;
		}
		catch (RecordStoreException e)
		{
			result = -3;
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
}
