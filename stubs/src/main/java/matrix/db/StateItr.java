// Stand-in for the ENOVIA Java API class matrix.db.StateItr (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** Walks a list of states: next() moves on, obj() is the state reached. */
public class StateItr {

	private final StateList states;
	private int index = -1;

	public StateItr(StateList states) {
		this.states = states;
	}

	public boolean next() {
		return ++index < states.size();
	}

	public State obj() {
		return states.get(index);
	}
}
