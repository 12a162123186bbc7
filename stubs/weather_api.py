#!/usr/bin/env python3
"""Stand-in for the weather API that fetchWeather posts to, which can't be had here.

POST /api/getMeteo with {"userId": "...", "slots": ["HH:mm", ...]} answers a JSON array with one
entry per slot, from weather_data.json beside this file: the city, the slot's date and time, its
UV index and the day's maximum. A malformed request or an unknown slot gets 400.

Usage: python3 stubs/weather_api.py [port]   (listens on 127.0.0.1, port 8080 by default)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path

DATA = json.loads((Path(__file__).parent / "weather_data.json").read_text())


class WeatherApi(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/api/getMeteo":
            return self.send_error(404)
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            slots = request["slots"]
            if not isinstance(request["userId"], str) or not isinstance(slots, list) \
                    or not all(isinstance(slot, str) and slot in DATA["uvi"] for slot in slots):
                raise ValueError
        except (ValueError, KeyError, TypeError):
            return self.send_error(400, "expected {userId, slots} with slots among " + ", ".join(DATA["uvi"]))
        day_max = max(DATA["uvi"].values())
        body = json.dumps([{"city": DATA["city"], "date": f"{DATA['day']}T{slot}:00",
                            "uvi": DATA["uvi"][slot], "uviMaxDay": day_max} for slot in slots]).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"weather API stand-in on http://127.0.0.1:{port}/api/getMeteo", flush=True)
    HTTPServer(("127.0.0.1", port), WeatherApi).serve_forever()
