package ibase.ai.entityid;

/**
 * Asks the item-code service named RASA_AI; its whole answer is the item code list.
 */
public class RasaAIEngine extends WitAIEngine {
	public RasaAIEngine() {
		// Only the service name differs. The call and the trail come from WitAIEngine.
		super("RASA_AI");
	}
}
