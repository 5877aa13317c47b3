/*
 * Decodes one thrift binary call. String and i32 arguments are kept by field id, plus a NoteFilter
 * for the find calls. answer gives the result, and the reply carries it as field 0, or an
 * EDAMUserException as field 1. Every call except checkVersion and authenticate looks up its
 * token, argument 1, in tokens.
 */
package com.vallenor.stubs;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteCollectionCounts;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Evernote's user store (/edam/user) and note store (/edam/note/<shard>): thrift
 * binary calls read and answered with evernote-api's own thrift classes. Notes come from a folder:
 * each subfolder is a notebook, each file in it a note holding its ENML, named by its file name.
 */
class EvernoteStandIn {
	static final String SHARD = "s1";

	File notes;
	final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private int issued;

	/** Answers one thrift call: the message, its arguments by field id, and the reply. */
	synchronized byte[] call(byte[] request) throws Exception {
		Buffer in = new Buffer(request);
		TBinaryProtocol protocol = new TBinaryProtocol(in);
		TMessage message = protocol.readMessageBegin();
		Map<Short, Object> args = new HashMap<Short, Object>();
		protocol.readStructBegin();
		for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
			if (field.type == TType.STRING) {
				args.put(field.id, protocol.readString());
			} else if (field.type == TType.I32) {
				args.put(field.id, protocol.readI32());
			} else if (field.type == TType.STRUCT && message.name.startsWith("find")) {
				NoteFilter filter = new NoteFilter();
				filter.read(protocol);
				args.put(field.id, filter);
			} else {
				TProtocolUtil.skip(protocol, field.type);
			}
			protocol.readFieldEnd();
		}
		protocol.readStructEnd();
		protocol.readMessageEnd();

		Buffer out = new Buffer(null);
		protocol = new TBinaryProtocol(out);
		protocol.writeMessageBegin(new TMessage(message.name, TMessageType.REPLY, message.seqid));
		protocol.writeStructBegin(new TStruct(message.name + "_result"));
		try {
			Object result = answer(message.name, args);
			if (result instanceof List) {
				protocol.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
				List<?> list = (List<?>) result;
				protocol.writeListBegin(new TList(TType.STRUCT, list.size()));
				for (Object item : list) {
					((TBase<?>) item).write(protocol);
				}
				protocol.writeListEnd();
			} else if (result instanceof TBase) {
				protocol.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
				((TBase<?>) result).write(protocol);
			} else if (result instanceof Boolean) {
				protocol.writeFieldBegin(new TField("success", TType.BOOL, (short) 0));
				protocol.writeBool((Boolean) result);
			} else {
				protocol.writeFieldBegin(new TField("success", TType.STRING, (short) 0));
				protocol.writeString((String) result);
			}
		} catch (EDAMUserException e) {
			protocol.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
			e.write(protocol);
		}
		protocol.writeFieldEnd();
		protocol.writeFieldStop();
		protocol.writeStructEnd();
		protocol.writeMessageEnd();
		return out.bytes.toByteArray();
	}

	private Object answer(String call, Map<Short, Object> args) throws Exception {
		// Answers true whatever client version is sent, where Evernote can answer false.
		if (call.equals("checkVersion")) {
			return true;
		} else if (call.equals("authenticate")) {
			String user = (String) args.get((short) 1);
			// Only the name and password are checked; any further authenticate arguments are read
			// and not used.
			if (!users.containsKey(user) || !users.get(user).equals(args.get((short) 2))) {
				throw refused();
			}
			return authenticated(user);
		}
		// Expiry is never checked, so an issued token stays accepted for the lifetime of this
		// object.
		String user = tokens.get(args.get((short) 1));
		if (user == null) {
			throw refused();
		} else if (call.equals("refreshAuthentication")) {
			return authenticated(user);
		} else if (call.equals("getUser")) {
			return user(user);
		} else if (call.equals("listNotebooks")) {
			List<Notebook> notebooks = new ArrayList<Notebook>();
			for (File folder : sorted(notes)) {
				Notebook notebook = new Notebook();
				notebook.setGuid(folder.getName());
				notebook.setName(folder.getName());
				notebooks.add(notebook);
			}
			return notebooks;
		} else if (call.equals("findNoteCounts")) {
			NoteCollectionCounts counts = new NoteCollectionCounts();
			String notebook = ((NoteFilter) args.get((short) 2)).getNotebookGuid();
			int count = sorted(new File(notes, notebook)).size();
			if (count > 0) {
				counts.putToNotebookCounts(notebook, count);
			}
			return counts;
		} else if (call.equals("findNotes")) {
			String notebook = ((NoteFilter) args.get((short) 2)).getNotebookGuid();
			List<File> files = sorted(new File(notes, notebook));
			int offset = (Integer) args.get((short) 3);
			int end = Math.min(files.size(), offset + (Integer) args.get((short) 4));
			List<Note> page = new ArrayList<Note>();
			// Capping the start at end makes an offset past the last note give an empty page
			// instead of an exception.
			for (File file : files.subList(Math.min(offset, end), end)) {
				Note note = new Note();
				note.setGuid(notebook + "/" + file.getName());
				note.setTitle(file.getName());
				page.add(note);
			}
			NoteList list = new NoteList(offset, files.size(), page);
			return list;
		} else if (call.equals("getNoteContent")) {
			return new String(Files.readAllBytes(new File(notes, (String) args.get((short) 2)).toPath()),
					StandardCharsets.UTF_8);
		}
		throw new IllegalArgumentException("unknown call " + call);
	}

	private AuthenticationResult authenticated(String user) {
		String token = "en-token-" + (++issued);
		tokens.put(token, user);
		AuthenticationResult result = new AuthenticationResult(System.currentTimeMillis(), token,
				System.currentTimeMillis() + 3600000);
		result.setUser(user(user));
		return result;
	}

	private static User user(String name) {
		User user = new User();
		user.setUsername(name);
		user.setShardId(SHARD);
		return user;
	}

	private static EDAMUserException refused() {
		return new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
	}

	private static List<File> sorted(File folder) {
		File[] files = folder.listFiles();
		List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
		list.sort(null);
		return list;
	}

	/** A thrift transport over one request's bytes and one reply's. */
	private static class Buffer extends TTransport {
		final byte[] in;
		int position;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Buffer(byte[] in) {
			this.in = in;
		}

		public boolean isOpen() {
			return true;
		}

		public void open() {
		}

		public void close() {
		}

		public int read(byte[] buffer, int offset, int length) {
			int n = Math.min(length, in.length - position);
			System.arraycopy(in, position, buffer, offset, n);
			position += n;
			return n;
		}

		public void write(byte[] buffer, int offset, int length) {
			bytes.write(buffer, offset, length);
		}
	}
}
