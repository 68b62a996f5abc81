/*
 * Wraps a ScriptObject and performs every member read, write, call and removal while holding the
 * EngineFacade class lock, so these calls never interleave with other code that takes the same
 * lock.
 */
package unnamed;

public final class ScriptObjectHandle {
	public ScriptObject scriptObject;

	public ScriptObjectHandle(ScriptObject obj) {
		this.scriptObject = obj;
	}

	// Constructs a new object from the member with the given name, passing at most one argument.
	public final ScriptObjectHandle callMethod(String name, Object arg) {
		Object field;
		// Stays null, and is returned as null, when the member is not a constructor function.
		ScriptObjectHandle s = null;

		synchronized (EngineFacade.class) {
			field = this.scriptObject.getMember(name, true);
			if (field instanceof ConstructorFunction) {
				int argCount = 0;
				// A null arg means no arguments at all, not one null argument.
				if (arg != null) {
					argCount = 1;
				}

				Object[] args = new Object[argCount];
				if (arg != null) {
					args[0] = arg;
				}

				ScriptObject result = ((ConstructorFunction) field).newInstance(new Arguments(args, argCount));
				s = new ScriptObjectHandle(result);
			}
		}

		return s;
	}

	public final Object getValue(String name) {
		synchronized (EngineFacade.class) {
			return this.scriptObject.getMember(name);
		}
	}

	public final void setValue(String name, Object value) {
		synchronized(EngineFacade.class) {
			// A handle is unwrapped so that the script object itself is stored.
			if (value instanceof ScriptObjectHandle) {
				value = ((ScriptObjectHandle) value).scriptObject;
			}

			this.scriptObject.setMember(name, value, 1);
		}
	}

	public final Object callFunction(String function, Object[] arguments) {
		synchronized(EngineFacade.class) {
			// A null array calls with Arguments.EMPTY.
			return this.scriptObject.callMethod(function, arguments == null ? Arguments.EMPTY : new Arguments(arguments, arguments.length));
		}
	}

	public final void removeValue(String name) {
		synchronized(EngineFacade.class) {
			this.scriptObject.deleteMember(name);
		}
	}

	public final boolean hasValue(String name) {
		synchronized(EngineFacade.class) {
			return this.scriptObject.hasMember(name);
		}
	}

	public final long getHash() {
		synchronized(EngineFacade.class) {
			return (long) this.scriptObject.hashCode();
		}
	}
}
