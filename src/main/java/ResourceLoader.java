/**
 * MenuList's constructor makes one of these and drops it; nothing else in the game uses it.
 */
final class ResourceLoader {

	/**
	 * Holds nothing and does nothing; making one has no effect.
	 */
	ResourceLoader() {
	}
}
